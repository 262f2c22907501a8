/*
 * Stand-in for Google Play Games' leaderboards (play-services-games is not served): it keeps the
 * scores submitted to each leaderboard on this device and hands out the Intent that shows one.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
    /** The last score submitted to each leaderboard, by its id. */
    public final Map<String, Long> submitted = new HashMap<>();

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra("leaderboardId", leaderboardId);
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        // Overwrites with any score, even a lower one; the real service keeps the player's best.
        submitted.put(leaderboardId, score);
    }
}
