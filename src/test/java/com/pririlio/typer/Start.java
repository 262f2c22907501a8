/*
 * Runs the whole app in one test with native graphics, so drawing into a Bitmap renders real
 * pixels. The launcher is found through the package manager and the main looper is drained. The
 * window's decor view is then drawn and saved as a PNG.
 */
package com.pririlio.typer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: Robolectric is its host. It launches the manifest's launcher activity and
 * writes what the screen shows to target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void launch() throws Exception {
        // The host's part: media info for MediaPlayer.create, which the games' error sound needs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The launcher is read from the manifest at run time; a package with no launcher activity
        // gives a null intent, and getComponent then throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pririlio.typer");
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Posted work runs first, so the picture shows the screen once that work is done.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has zero width or height.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/screens/main.png");
        // The path is relative to the working directory, and its folders are made so that the
        // first run can write.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
