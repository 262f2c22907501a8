/*
 * Robolectric tests of GameSelection. They cover loading the saved words file, prompting when it
 * is unusable, starting each game with the words, and acting on storage-permission answers. Word
 * files are temporary files whose paths go into saved_vars before the activity is built, because
 * the activity loads that path when it is created. Tests that download start a local HTTP server
 * first and stop it in finally, so the port is free for the next test.
 */
package com.pririlio.typer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.github.angads25.filepicker.model.FileListItem;
import com.github.angads25.filepicker.model.MarkedItemList;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static com.pririlio.typer.Host.alertTitle;
import static com.pririlio.typer.Host.choosePractice;
import static com.pririlio.typer.Host.click;
import static com.pririlio.typer.Host.dialog;
import static com.pririlio.typer.Host.follow;
import static com.pririlio.typer.Host.idle;
import static com.pririlio.typer.Host.prefs;
import static com.pririlio.typer.Host.storeWordsFile;
import static com.pririlio.typer.Host.waitFor;
import static com.pririlio.typer.Host.wordsFile;
import static com.pririlio.typer.Host.wordsServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameSelectionTest {

    /**
     * One-element result arrays matching the single permission each test passes to
     * onRequestPermissionsResult.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    /**
     * Reaches GameSelection through the play button, so it starts with the intent MainActivity
     * gives it.
     */
    private static GameSelection fromMainMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.playbutton).performClick();
        return follow(main, GameSelection.class);
    }

    private static GameSelection practice(String count) throws Exception {
        storeWordsFile(wordsFile("cat", "dog", "sun"));
        GameSelection activity = fromMainMenu();
        choosePractice(activity, count);
        return activity;
    }

    @Test
    public void opensWithTheSavedWordsFile() throws Exception {
        // The empty and space-only lines check that blank lines are skipped rather than kept as
        // words.
        storeWordsFile(wordsFile("cat", "", "dog", "  ", "sun"));
        GameSelection activity = fromMainMenu();
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.findViewById(R.id.adView));
        // No dialog at all shows that a usable file never brings up the words-file prompt.
        assertNull(dialog());
        assertEquals(Arrays.asList("cat", "dog", "sun"), activity.wordStore.getWords());
    }

    @Test
    public void withoutWordsOffersDownloadOrChoiceBehindPermissions() {
        // No path is saved here, so loading fails and the prompt appears as the activity is
        // created.
        GameSelection download = fromMainMenu();
        assertEquals("No words file", alertTitle());
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest write = shadowOf(download).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, write.requestedPermissions[0]);
        // Codes 1 and 3 are the values of downloadRequestCode and filePickerRequestCode. The
        // permission answer must come back with the same code.
        assertEquals(1, write.requestCode);

        GameSelection choose = fromMainMenu();
        choose.findViewById(R.id.nomistakesgame_button).performClick();
        click(DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.PermissionsRequest read = shadowOf(choose).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, read.requestedPermissions[0]);
        assertEquals(3, read.requestCode);
    }

    @Test
    public void unusableWordsFilesAreRefused() throws Exception {
        // Three ways to fail: the string "null" used as a path, a path with no file, and a file of
        // only blank lines.
        for (String path : new String[]{"null", "/no/such/words.txt", wordsFile("", " ")}) {
            storeWordsFile(path);
            GameSelection activity = Robolectric.buildActivity(GameSelection.class).setup().get();
            assertEquals(path, "No words file", alertTitle());
            // loadWordsFile is called again on the same path to check its return value, which the
            // load done at creation does not expose.
            assertFalse(activity.wordStore.loadWordsFile(path));
            assertTrue(activity.wordStore.getWords().isEmpty());
        }
    }

    @Test
    public void practiceStartsWithTheChosenCount() throws Exception {
        // With three words and a count of 2, the whole list is still passed, and the count travels
        // on its own as userWordsChosenAmnt.
        GameSelection activity = practice("2");
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(PracticeGame.class.getName(), game.getComponent().getClassName());
        assertEquals(Arrays.asList("cat", "dog", "sun"), game.getStringArrayListExtra("wordslist"));
        assertEquals(2, game.getIntExtra("userWordsChosenAmnt", -1));
    }

    @Test
    public void practiceRefusesCountsOver9000AndNonNumbers() throws Exception {
        // A count over 9000 and an empty count each get their own dialog title, and neither starts
        // a game.
        GameSelection activity = practice("9001");
        assertEquals("IT'S OVER 9000!?!?", alertTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = practice("");
        assertEquals("What did you do?", alertTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void timedGamesStartWithTheWords() throws Exception {
        storeWordsFile(wordsFile("cat", "dog", "sun"));
        GameSelection activity = fromMainMenu();
        activity.findViewById(R.id.wordsperminute_button).performClick();
        Intent wordsPerMinute = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity takes intents off a queue, so reading right after each click
        // returns that click's intent.
        activity.findViewById(R.id.nomistakesgame_button).performClick();
        Intent noMistakes = shadowOf(activity).getNextStartedActivity();

        assertEquals(WordsPerMInuteGame.class.getName(), wordsPerMinute.getComponent().getClassName());
        assertEquals(NoMistakesGame.class.getName(), noMistakes.getComponent().getClassName());
        assertEquals(Arrays.asList("cat", "dog", "sun"), wordsPerMinute.getStringArrayListExtra("wordslist"));
        assertEquals(Arrays.asList("cat", "dog", "sun"), noMistakes.getStringArrayListExtra("wordslist"));
    }

    @Test
    public void grantedDownloadStoresTheWordsAndRebuildsTheScreen() throws Exception {
        // The server must be running before the permission answer, because the download starts
        // from that answer.
        HttpServer server = wordsServer();
        try {
            ActivityController<GameSelection> controller = Robolectric.buildActivity(GameSelection.class).setup();
            GameSelection before = controller.get();
            before.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GRANTED);
            // Rebuilding replaces the instance the controller holds, so waiting for a new instance
            // also waits for the download and its onPostExecute.
            waitFor(() -> controller.get() != before);
            // 1000 is the number of non-blank lines the test expects in stubs/englishwords.txt.
            assertEquals(1000, controller.get().wordStore.getWords().size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void grantedChoiceStoresThePickedFileAndRebuildsTheScreen() throws Exception {
        String picked = wordsFile("cat", "dog");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<GameSelection> controller = Robolectric.buildActivity(GameSelection.class).setup();
        GameSelection before = controller.get();
        before.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GRANTED);

        FilePickerDialog picker = (FilePickerDialog) dialog();
        FileListItem item = new FileListItem();
        item.setLocation(picked);
        // Marks the file as chosen, as the picker's list would, then presses its select button.
        MarkedItemList.addSelectedItem(item);
        picker.findViewById(com.github.angads25.filepicker.R.id.select).performClick();
        // Runs the main-thread work queued by the selection before the new instance is checked.
        idle();
        assertEquals(picked, prefs().getString("wordsFileLocation", null));
        assertNotSame(before, controller.get());
        assertEquals(Arrays.asList("cat", "dog"), controller.get().wordStore.getWords());
    }

    @Test
    public void refusedPermissionsReturnToTheMainMenu() {
        // Both request codes must handle a denial the same way: start MainActivity and finish this
        // screen.
        for (int requestCode : new int[]{1, 3}) {
            GameSelection activity = Robolectric.buildActivity(GameSelection.class).setup().get();
            activity.onRequestPermissionsResult(requestCode, new String[]{"p"}, DENIED);
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }
}
