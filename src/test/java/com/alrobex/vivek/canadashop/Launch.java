/*
 * Runs the launch path once as a single test and writes two screenshots for inspection. It asserts
 * nothing, so it fails only when a step throws; a banner that never arrives just yields a grid.png
 * drawn without it.
 */
package com.alrobex.vivek.canadashop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.firebase.client.Firebase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import appconfig.ConfigServer;

/**
 * The start: does the device's part. It serves the config from stubs/, opens the launcher activity
 * that the manifest names, saves its screen to target/start.png, taps its button and saves the
 * grid, once its banner has arrived, to target/grid.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        ConfigServer server = ConfigServer.start(new File("stubs/config/config.json"));
        // The try begins only after start returned, so the finally stops a server that did bind.
        try {
            Firebase.goOnline();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
            // Builds whichever class the launch Intent names, so the screenshot follows the
            // manifest rather than a hard-coded activity.
            Activity start = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            save(start, "target/start.png");

            start.findViewById(R.id.start).performClick();
            Intent next = shadowOf(start).getNextStartedActivity();
            MainActivity grid = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            View banner = grid.findViewById(R.id.adView2);
            // Waits up to 10 seconds for the banner container to get a height, idling the main
            // looper every 50 ms so the config push and the AdView insertion can run; on timeout
            // the grid is saved anyway.
            for (long end = System.currentTimeMillis() + 10000; banner.getHeight() == 0 && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            save(grid, "target/grid.png");
        } finally {
            Firebase.goOffline();
            server.stop();
        }
    }

    private static void save(Activity activity, String path) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw render real pixels; the decor view has its laid-out size
        // after setup, and a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
