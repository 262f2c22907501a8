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
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Leaderboards Leaderboards = new Leaderboards();

    private Games() {
    }

    /** Signs the player out; the client must be connected. */
    public static void signOut(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        // Only the client is disconnected here, and nothing is returned, where the real call
        // returns a PendingResult.
        client.disconnect();
    }
}
