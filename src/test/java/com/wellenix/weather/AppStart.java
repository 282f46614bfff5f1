/*
 * Sets the clock, starts Host's server and launches the app, then waits for loads, renders the
 * window to a bitmap and prints the text Host finds under it. All timing and server setup goes
 * through Host, so this class touches only the launch and the output.
 */
package com.wellenix.weather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): launches the manifest's launcher activity under Robolectric with the servers'
 * stand-in, runs it until its loads are done, writes target/screenshot.png and prints the texts
 * shown. Not a test; surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Host.clockToNow();
        Host.startStub();
        // The launcher intent comes from the package manager, so the activity to start is read
        // from the manifest, not named here.
        final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by name from the intent's component. This is the unchecked cast the
        // annotation covers.
        final Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        final Activity a = Robolectric.buildActivity(c, launch).setup().get();
        Host.settle(3000, 60000);

        final View root = a.getWindow().getDecorView();
        // The size comes from the decor view after setup has laid it out; a zero width or height
        // would make createBitmap throw.
        final Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The path is relative to the working directory, and a missing target directory makes
        // FileOutputStream throw.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png (" + b.getWidth() + "x" + b.getHeight() + ")");
        for (String t : Host.texts(root))
            System.out.println(t);
    }
}
