/*
 * Stand-in for Firebase Analytics (served only from 17.0.0, which brings AndroidX and a second
 * GoogleApiClient beside support library 28): one instance per app that records nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}
