/*
 * Robolectric tests of MainActivity. They cover the Google Play Games status text, the leaderboard
 * and about dialogs, downloading or choosing the words file again, and recovery from connection
 * failures. Connecting depends on the allowGooglePLayConnection preference and on an active
 * network. The tests set both before building the activity, because it connects on start. Download
 * tests use the local words server and poll the main looper until the background task has
 * finished.
 */
package com.pririlio.typer;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.github.angads25.filepicker.model.FileListItem;
import com.github.angads25.filepicker.model.MarkedItemList;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.android.gms.common.ConnectionResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.pririlio.typer.Host.alertTitle;
import static com.pririlio.typer.Host.click;
import static com.pririlio.typer.Host.dialog;
import static com.pririlio.typer.Host.idle;
import static com.pririlio.typer.Host.prefs;
import static com.pririlio.typer.Host.waitFor;
import static com.pririlio.typer.Host.wordsServer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The two texts the status view shows; the tests read connection state only through them.
     */
    private static final String SIGNED_IN = "You are signed in with Google.";
    private static final String SIGNED_OUT = "You are not currently signed in with Google (No Leaderboards).";

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.loggedstatus)).getText().toString();
    }

    private static MainActivity openAbout(MainActivity activity) {
        activity.findViewById(R.id.aboutbutton).performClick();
        return activity;
    }

    @Test
    public void opensTheMenuAndConnectsOnStart() {
        MainActivity activity = start();
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.findViewById(R.id.leaderboardbutton));
        assertEquals(SIGNED_IN, status(activity));
    }

    @Test
    public void noConnectionWhenOptedOutOrOffline() {
        // The opt-out is saved before start, so the activity never connects.
        prefs().edit().putBoolean("allowGooglePLayConnection", false).commit();
        MainActivity optedOut = start();
        assertEquals(SIGNED_OUT, status(optedOut));

        // Clearing restores the default, which allows connecting, so only the missing network
        // keeps it signed out.
        prefs().edit().clear().commit();
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the activity is built offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = start();
        assertEquals(SIGNED_OUT, status(offline));
    }

    @Test
    public void playOpensGameSelection() {
        MainActivity activity = start();
        activity.findViewById(R.id.playbutton).performClick();
        assertEquals(GameSelection.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leaderboardsSignedInOpenEitherBoard() {
        MainActivity activity = start();
        activity.findViewById(R.id.leaderboardbutton).performClick();
        // Both clicks queue intents started for a result. They are read back so that noMistakes,
        // clicked last, comes out first.
        activity.leaderboardDialog.findViewById(R.id.wordsPerMinuteLBButton).performClick();
        activity.leaderboardDialog.findViewById(R.id.noMistakesLBButton).performClick();

        ShadowActivity.IntentForResult noMistakes = shadowOf(activity).getNextStartedActivityForResult();
        ShadowActivity.IntentForResult wordsPerMinute = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(activity.getString(R.string.WPM_LEADERBOARD_ID), wordsPerMinute.intent.getStringExtra("leaderboardId"));
        assertEquals(activity.getString(R.string.NOMISTAKES_LEADERBOARD_ID), noMistakes.intent.getStringExtra("leaderboardId"));
        // Both boards are opened with request code 0.
        assertEquals(0, wordsPerMinute.requestCode);
        assertEquals(0, noMistakes.requestCode);
    }

    @Test
    public void leaderboardsSignedOutOfferTheAboutDialog() {
        prefs().edit().putBoolean("allowGooglePLayConnection", false).commit();
        MainActivity activity = start();
        activity.findViewById(R.id.leaderboardbutton).performClick();
        // Signed out, the leaderboard dialog is never built and the field stays null. A prompt
        // appears instead, and its positive button opens the about dialog.
        assertNull(activity.leaderboardDialog);
        assertEquals("Google Play Games Connection Required...", alertTitle());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.aboutDialog.isShowing());
    }

    @Test
    public void aboutShowsTheTopScores() {
        // The about dialog's top scores come from these two preference keys.
        prefs().edit().putInt("noMistakesScore", 12).putInt("wordsPerMinuteScore", 40).commit();
        MainActivity activity = openAbout(start());
        assertEquals("No Mistakes top score: 12",
                ((TextView) activity.aboutDialog.findViewById(R.id.noMistakesScoreTV)).getText().toString());
        assertEquals("Words Per Minute top score: 40",
                ((TextView) activity.aboutDialog.findViewById(R.id.wordsPerMinuteScoreTV)).getText().toString());
    }

    @Test
    public void aboutSignsOutAndInAgain() {
        MainActivity activity = start();
        Button button = openAbout(activity).aboutDialog.findViewById(R.id.signonoffButton);
        assertEquals("Sign Out of Google Play Games", button.getText().toString());

        // Signing out finishes through posted work, hence the idle. Signing in changes the button
        // label at once, but the status only after idling.
        button.performClick();
        idle();
        assertEquals("Sign In to Google Play Games", button.getText().toString());
        assertEquals(SIGNED_OUT, status(activity));

        button.performClick();
        assertEquals("Sign Out of Google Play Games", button.getText().toString());
        idle();
        assertEquals(SIGNED_IN, status(activity));
    }

    @Test
    public void optingOutSignsOutBlocksConnectingAndIsSaved() {
        MainActivity activity = start();
        CheckBox optOut = openAbout(activity).aboutDialog.findViewById(R.id.useLeaderboardCheckBox);

        // The first click saves false and shows signed out at once, and a later
        // connectToGooglePlay stays signed out. The second click saves true, and the next connect
        // signs in.
        optOut.performClick();
        assertEquals(SIGNED_OUT, status(activity));
        assertFalse(prefs().getBoolean("allowGooglePLayConnection", true));
        activity.connectToGooglePlay();
        idle();
        assertEquals(SIGNED_OUT, status(activity));

        optOut.performClick();
        assertTrue(prefs().getBoolean("allowGooglePLayConnection", false));
        activity.connectToGooglePlay();
        idle();
        assertEquals(SIGNED_IN, status(activity));
    }

    @Test
    public void reDownloadStoresTheDownloadedWordsFile() throws Exception {
        HttpServer server = wordsServer();
        try {
            MainActivity activity = openAbout(start());
            activity.aboutDialog.findViewById(R.id.reDownloadWordsButton).performClick();
            // The task hands its progress dialog to MainActivity, which is how the test sees it
            // shown and later dismissed.
            assertTrue(activity.progressDialog.isShowing());
            // The path is saved only in onPostExecute, so waiting for it also waits for the whole
            // download.
            waitFor(() -> prefs().contains("wordsFileLocation"));
            assertEquals(Files.readAllLines(Paths.get("stubs/englishwords.txt")),
                    Files.readAllLines(Paths.get(prefs().getString("wordsFileLocation", null))));
            assertFalse(activity.progressDialog.isShowing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedDownloadsKeepTheStoredPath() throws Exception {
        // This path must survive both failures below.
        prefs().edit().putString("wordsFileLocation", "/sdcard/mywords.txt").commit();
        MainActivity activity = openAbout(start());
        Button reDownload = activity.aboutDialog.findViewById(R.id.reDownloadWordsButton);
        // No server is running yet, so the connection itself fails.
        reDownload.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The words could not be downloaded", ShadowToast.getTextOfLatestToast());

        // Resetting lets the second wait see only the new toast.
        ShadowToast.reset();
        HttpServer server = wordsServer();
        // With its context removed, the server answers with an error status instead, which covers
        // the non-200 branch.
        server.removeContext("/englishwords.txt");
        try {
            reDownload.performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("The words could not be downloaded", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
        assertEquals("/sdcard/mywords.txt", prefs().getString("wordsFileLocation", null));
    }

    @Test
    public void chooseFileWarnsThenStoresThePickedPath() {
        // Granted beforehand; the test expects the picker to open straight after the caution
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = openAbout(start());
        activity.aboutDialog.findViewById(R.id.reChooseWordsLocal).performClick();
        assertEquals("Caution", alertTitle());
        click(DialogInterface.BUTTON_POSITIVE);

        FilePickerDialog picker = (FilePickerDialog) dialog();
        // The picker starts at /mnt and lists only .txt files.
        assertEquals(new File("/mnt"), picker.getProperties().root);
        assertArrayEquals(new String[]{"txt"}, picker.getProperties().extensions);
        FileListItem picked = new FileListItem();
        picked.setLocation("/mnt/words.txt");
        MarkedItemList.addSelectedItem(picked);
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        assertEquals("/mnt/words.txt", prefs().getString("wordsFileLocation", null));
    }

    @Test
    public void connectionFailuresShowSignedOutResolveOrReconnect() {
        MainActivity activity = start();
        // A failure with no resolution, here NETWORK_ERROR, only shows signed out and starts
        // nothing.
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
        assertEquals(SIGNED_OUT, status(activity));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        // A failure that carries a PendingIntent is resolved by starting its IntentSender with
        // request code 1000.
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
        assertEquals(resolution.getIntentSender(), shadowOf(activity).getLastIntentSenderRequest().intentSender);
        assertEquals(1000, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void aResolutionConnectsWhenDoneAndStopsConnectingOnStartWhenCancelled() {
        // Opted out so start does not connect; the field is then set directly so the OK result may
        // connect.
        prefs().edit().putBoolean("allowGooglePLayConnection", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.allowGooglePlayConnection = true;
        // RESULT_OK for request 1000 connects, which shows as signed in after idling.
        shadowOf(activity).callOnActivityResult(1000, Activity.RESULT_OK, null);
        idle();
        assertEquals(SIGNED_IN, status(activity));

        // Stopped before the failure and the cancelled result. The restart then shows whether
        // cancelling turned off connecting on start.
        controller.pause().stop();
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
        shadowOf(activity).callOnActivityResult(1000, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        idle();
        assertEquals(SIGNED_OUT, status(activity));
    }

    @Test
    public void aSuspensionReconnects() {
        // Opted out before start, so the only connection comes from the suspension handler.
        prefs().edit().putBoolean("allowGooglePLayConnection", false).commit();
        MainActivity activity = start();
        activity.allowGooglePlayConnection = true;
        activity.onConnectionSuspended(1);
        // Signed out is shown at once; signed in appears only after the reconnect runs on the
        // looper.
        assertEquals(SIGNED_OUT, status(activity));
        idle();
        assertEquals(SIGNED_IN, status(activity));
    }
}
