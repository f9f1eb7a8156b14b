package com.google.android.gms.ads;

/** Stand-in for AdMob's AdRequest (an ad service is not rebuilt). */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
