/*
 * Helpers the Robolectric tests share. They drive the app as a user would, through started
 * intents, the latest dialog and the main looper. They also prepare the saved_vars preferences and
 * word files the tests need. The preferences name and the wordsFileLocation key match those the
 * app reads and writes, so tests seed and check app state through them.
 */
package com.pririlio.typer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: following the app from screen to screen, dialogs, waiting, the words server. */
final class Host {

    /**
     * The preferences file WordsDownloadTask writes to, so tests can seed it or read what the app
     * saved.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("saved_vars", Context.MODE_PRIVATE);
    }

    /** Starts the activity that from has just started, as the system would, after checking its class. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing intent fails with a NullPointerException, and a different target class fails
        // the assertion.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building with the started intent hands its extras, such as wordslist, to the new
        // activity.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Tells the activity's window that it is shown, as the window manager does on a device. */
    static void show(Activity activity) {
        // Called by reflection on the decor view's parent, because dispatchAppVisibility is not
        // public API.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getParent(),
                "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        // Only the latest dialog is visible here, so these helpers act on whatever opened last.
        return ShadowDialog.getLatestDialog();
    }

    /** The title of the latest appcompat AlertDialog. */
    static String alertTitle() {
        return ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    static void click(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    /** Presses Practice on selection and answers the word-count dialog with count. */
    static void choosePractice(GameSelection selection, String count) {
        selection.findViewById(R.id.practiceGame_button).performClick();
        // The count field is expected as the first child of the dialog's custom view container.
        ViewGroup custom = dialog().findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(count);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    /** Runs the main looper until done holds, while background work goes on. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, before the final assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A words file of the given lines. */
    static String wordsFile(String... lines) throws Exception {
        File file = File.createTempFile("words", ".txt");
        file.deleteOnExit();
        // Lines are joined with \n and no trailing newline, so "cat", "dog" makes a file of 7
        // bytes.
        Files.write(file.toPath(), String.join("\n", lines).getBytes());
        return file.getPath();
    }

    static void storeWordsFile(String path) {
        // commit writes before returning, unlike apply, so an activity built next reads the new
        // path.
        prefs().edit().putString("wordsFileLocation", path).commit();
    }

    /** The stand-in words server of the words_url setting, serving stubs/englishwords.txt. */
    static HttpServer wordsServer() throws Exception {
        // words_url is expected to point at this host and port, or the download never reaches the
        // server.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/englishwords.txt", exchange -> {
            // The file is read on each request, relative to the directory the tests run in.
            byte[] words = Files.readAllBytes(Paths.get("stubs/englishwords.txt"));
            exchange.sendResponseHeaders(200, words.length);
            exchange.getResponseBody().write(words);
            // The length is sent up front so the client can read to the end. Closing the exchange
            // ends the response.
            exchange.close();
        });
        server.start();
        return server;
    }
}
