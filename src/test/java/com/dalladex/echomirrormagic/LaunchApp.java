package com.dalladex.echomirrormagic;

import android.app.Activity;
import android.content.Context;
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

import java.io.File;
import java.io.FileOutputStream;

import appserver.AppListServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test: its name matches none of surefire's patterns): runs the app as Android
 * would, from the launcher activity named in the manifest, with the app-list server stand-in
 * running, and writes a screenshot of the first screen to target/launch.png.
 * Run it with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // Started before the launcher activity so that the first screen's app-list request is
        // answered.
        AppListServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher named in the manifest; getComponent() throws NullPointerException if the
        // package has none.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // About 3 s of sleeping and idling so that background work can post its results before the
        // shot.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view was never laid out and has zero size.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target directory must exist, or FileOutputStream throws.
        File file = new File("target", "launch.png");
        FileOutputStream out = new FileOutputStream(file);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot of " + launcher.getSimpleName() + ": " + file.getAbsolutePath());
    }
}
