/*
 * Launches the phone activity, the watch-face engine and the round-screen watch activity under
 * Robolectric, one test each, and writes a PNG of what each draws. The watch face has no view, so
 * its engine is created, made visible and drawn straight to a bitmap. The two activities go
 * through show, which prints the texts on screen and then renders the decor view.
 */
package kr.co.lorberix.battery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts each program under Robolectric as its host starts it, saves a screenshot under
 * target/screenshots and prints its text. Not part of the test run: the README names the command
 * for each, e.g. mvn -q test -Dtest=Start#phone -Dlevel=80 -Dscale=100.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Before
    public void supplyBattery() {
        // Integer.getInteger reads the -Dlevel and -Dscale system properties and falls back to 80
        // of 100 when they are unset.
        Host.supplyBattery(Integer.getInteger("level", 80), Integer.getInteger("scale", 100));
    }

    @Test
    public void phone() throws IOException {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        show("phone", activity.getWindow().getDecorView());
    }

    @Test
    public void watchFace() throws IOException {
        WatchFaceService service = Robolectric.setupService(WatchFaceService.class);
        CanvasWatchFaceService.Engine engine = service.onCreateEngine();
        engine.onCreate(null);
        engine.onVisibilityChanged(true);
        Host.idle();
        save("watchface", Host.drawFace(engine));
    }

    @Test
    @Config(qualifiers = "w320dp-h320dp-round")
    public void watchActivity() throws IOException {
        Activity activity = Robolectric.buildActivity(BatteryWatchActivity.class).setup().get();
        Host.idle();
        show("watch-activity", activity.getWindow().getDecorView());
    }

    private static void show(String name, View root) throws IOException {
        Host.printTexts(root);
        save(name, Host.drawView(root));
    }

    private static void save(String name, Bitmap bitmap) throws IOException {
        File file = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots on the first run; its result is ignored, so a folder that
        // already exists is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
