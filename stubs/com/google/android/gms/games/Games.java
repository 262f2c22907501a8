/*
 * Stand-in for Google Play Games' Games entry point (play-services-games is not served): the
 * games API and scope that the client is built with, the leaderboards, and signing out.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    /** The games API. */
    public static final Api d = new Api();
    /** The games scope. */
    public static final Scope b = new Scope("https://www.googleapis.com/auth/games");
    /** The leaderboards. */
    public static final Leaderboards i = new Leaderboards();

    private Games() {
    }

    /** Signs the player out; the client must be connected. */
    public static void b(GoogleApiClient client) {
        if (!client.j()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        client.g();
    }
}
