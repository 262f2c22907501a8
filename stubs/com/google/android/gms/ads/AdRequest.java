/*
 * Stand-in for AdMob's AdRequest (an ad service is not rebuilt): a request with nothing in it.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
