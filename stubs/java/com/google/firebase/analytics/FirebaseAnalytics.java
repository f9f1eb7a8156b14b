package com.google.firebase.analytics;

import android.content.Context;

/** Stand-in for Firebase Analytics (a hosted service, not rebuilt): collects nothing. */
public class FirebaseAnalytics {

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }
}
