/*
 * Drives ResultScreen through Robolectric with the extras a finished game would send. It checks
 * the lines the screen shows, the best scores it keeps in preferences, the scores it hands to the
 * leaderboard stub, and where its two buttons lead. Every test launches through open or show.
 * Games.Leaderboards.submitted is static, so it is emptied before each test; otherwise scores
 * would carry from one test into the next.
 */
package com.pririlio.typer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import static com.pririlio.typer.Host.follow;
import static com.pririlio.typer.Host.idle;
import static com.pririlio.typer.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    @Before
    public void noScoresSubmitted() {
        Games.Leaderboards.submitted.clear();
    }

    /**
     * Runs setup(), so the screen is created, started and resumed before any check; the key word
     * list is always cat and dog. A null time leaves the time extra out, rather than storing null.
     */
    private static ActivityController<ResultScreen> open(int type, int score, int mistakes, String time) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultScreen.class)
                .putExtra("typeofgame", type).putExtra("score", score).putExtra("mistakes", mistakes)
                .putStringArrayListExtra("gameKeyWords", new ArrayList<>(Arrays.asList("cat", "dog")));
        if (time != null) {
            intent.putExtra("time", time);
        }
        return Robolectric.buildActivity(ResultScreen.class, intent).setup();
    }

    private static ResultScreen show(int type, int score, int mistakes, String time) {
        return open(type, score, mistakes, time).get();
    }

    private static TextView line(ResultScreen screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void showsTheLinesOfEachGameType() {
        ResultScreen practice = show(0, 2, 1, "00:05");
        assertEquals("Score: 2", line(practice, R.id.resultScreenTVLine1).getText().toString());
        assertEquals("Mistakes: 1", line(practice, R.id.resultScreenTVLine2).getText().toString());
        assertEquals("Time: 00:05", line(practice, R.id.resultScreenTVLine3).getText().toString());

        // Type 1 moves mistakes up to the first line and shows the score as a rate: a score of 1
        // gives the singular "word", and the third line is GONE rather than empty.
        ResultScreen wordsPerMinute = show(1, 1, 3, null);
        assertEquals("Mistakes: 3", line(wordsPerMinute, R.id.resultScreenTVLine1).getText().toString());
        assertEquals("1 word per minute", line(wordsPerMinute, R.id.resultScreenTVLine2).getText().toString());
        assertEquals(View.GONE, line(wordsPerMinute, R.id.resultScreenTVLine3).getVisibility());

        // Type 3 keeps only the middle line, so both outer lines are GONE.
        ResultScreen noMistakes = show(3, 5, 0, null);
        assertEquals("5 words in a row", line(noMistakes, R.id.resultScreenTVLine2).getText().toString());
        assertEquals(View.GONE, line(noMistakes, R.id.resultScreenTVLine1).getVisibility());
        assertEquals(View.GONE, line(noMistakes, R.id.resultScreenTVLine3).getVisibility());
    }

    @Test
    public void savesOnlyANewBestWithCongratulations() {
        // Robolectric gives each test fresh preferences, so 10 is the first wordsPerMinuteScore
        // and is saved with the toast.
        show(1, 10, 0, null);
        assertEquals(10, prefs().getInt("wordsPerMinuteScore", -1));
        assertEquals("Congratulations! Your score has been update", ShadowToast.getTextOfLatestToast());

        // The toast is reset so the check below sees only what the run with 9 shows: 9 is below
        // the kept 10, so no toast appears.
        ShadowToast.reset();
        show(1, 9, 0, null);
        assertEquals(10, prefs().getInt("wordsPerMinuteScore", -1));
        assertNull(ShadowToast.getLatestToast());

        // A score of 4 and then 6 leaves 6 under noMistakesScore while wordsPerMinuteScore stays
        // 10, so each type keeps its own best.
        show(3, 4, 0, null);
        show(3, 6, 0, null);
        assertEquals(6, prefs().getInt("noMistakesScore", -1));
        assertEquals(10, prefs().getInt("wordsPerMinuteScore", -1));
    }

    @Test
    public void submitsTimedResultsToTheirLeaderboards() {
        show(0, 7, 0, "00:05");
        assertTrue(Games.Leaderboards.submitted.isEmpty());

        ResultScreen screen = show(1, 12, 0, null);
        show(3, 4, 0, null);
        // Each type goes to the id read from its own string resource, so the map holds the two
        // scores apart.
        assertEquals(Long.valueOf(12), Games.Leaderboards.submitted.get(screen.getString(R.string.WPM_LEADERBOARD_ID)));
        assertEquals(Long.valueOf(4), Games.Leaderboards.submitted.get(screen.getString(R.string.NOMISTAKES_LEADERBOARD_ID)));
    }

    @Test
    public void aScoreIsSubmittedOnceTheSignInResolutionIsDone() {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is removed only while the screen launches, and the original is kept
        // so it can be put back.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ResultScreen screen = show(1, 12, 0, null);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The stub client reports its connection through a post to the main looper, so the check
        // comes after idle().
        shadowOf(screen).callOnActivityResult(1000, Activity.RESULT_OK, null);
        idle();
        assertEquals(Long.valueOf(12), Games.Leaderboards.submitted.get(screen.getString(R.string.WPM_LEADERBOARD_ID)));
    }

    @Test
    public void nothingIsSubmittedWhenOptedOut() {
        // commit() writes synchronously, so the opt-out is already stored when the screen starts.
        prefs().edit().putBoolean("allowGooglePLayConnection", false).commit();
        show(1, 12, 0, null);
        assertTrue(Games.Leaderboards.submitted.isEmpty());
    }

    @Test
    public void buttonsReturnToGameSelectionOrTheMainMenu() {
        ActivityController<ResultScreen> controller = open(0, 2, 1, "00:05");
        ResultScreen screen = controller.get();
        screen.findViewById(R.id.returntoMainMenuButton).performClick();
        follow(screen, MainActivity.class);
        assertTrue(screen.isFinishing());
        // Destroying the finishing activity must leave its private apiClient disconnected, which
        // is read here by reflection.
        controller.destroy();
        assertFalse(ReflectionHelpers.<GoogleApiClient>getField(screen, "apiClient").isConnected());

        screen = show(0, 2, 1, "00:05");
        // A fresh screen is first shown not to be finishing, so the finishing state after the
        // second button comes from the click.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.returntoGameSelectionButton).performClick();
        follow(screen, GameSelection.class);
        assertTrue(screen.isFinishing());
    }
}
