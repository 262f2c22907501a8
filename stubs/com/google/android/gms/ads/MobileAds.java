/*
 * Stand-in for AdMob's MobileAds (an ad service is not rebuilt): initialising does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /** Initialises the ads with the app's id. */
    public static void a(Context context, String applicationId) {
    }
}
