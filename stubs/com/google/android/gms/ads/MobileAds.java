/*
 * Stand-in for AdMob's MobileAds (an ad service is not rebuilt): initialising does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
