package com.google.android.gms.ads;

/** Stand-in for AdMob's load error (an ad service is not rebuilt). */
public class LoadAdError {
}
