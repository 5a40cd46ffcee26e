/*
 * Static helpers that JobsTest uses in a fixed pattern. A sticky battery state is posted and a
 * listener is started before any screen opens. After each action the main looper is drained with
 * idle, so broadcasts, data-layer messages and dialogs settle before assertions. The drawing
 * helpers repeat a draw FRAMES times because the arc only grows between frames, so the returned
 * bitmap shows the full sweep.
 */
package kr.co.lorberix.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part for the tests and the starts: the device's battery, the frames that a screen
 * draws after each invalidate, a user's touches, and an ear on the data layer.
 */
final class Host {

    /** Enough frames for the battery arc to grow 2 degrees a frame to a full circle. */
    private static final int FRAMES = 181;

    private Host() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void supplyBattery(int level, int scale) {
        // Sent sticky so receivers registered later still read it. The setup's 45 of 50 gives a
        // ratio of 0.9.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale));
    }

    static void idle() {
        // Runs every task queued on the main looper, including delivered broadcasts, posted
        // messages and dialog work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every message on the data layer, as "path payload", in the order it travelled. */
    static List<String> listen() {
        // The list fills as messages arrive, so callers read it after idle. The payload bytes are
        // decoded with the default charset.
        final List<String> heard = new ArrayList<String>();
        Wearable.MessageApi.addListener(client(),
                event -> heard.add(event.getPath() + " " + new String(event.getData())));
        return heard;
    }

    static void send(String path, String payload) {
        // Addresses the node id "watch", then idles so the receiving side has handled the message
        // before the caller asserts.
        Wearable.MessageApi.sendMessage(client(), "watch", path, payload.getBytes());
        idle();
    }

    private static GoogleApiClient client() {
        // Builds a fresh client on every call rather than keeping one.
        return new GoogleApiClient.Builder(app()).addApi(Wearable.API).build();
    }

    /** The watch's host: creates WatchFaceService's engine and makes it visible. */
    static CanvasWatchFaceService.Engine showFace() {
        // Drives the engine lifecycle by hand: create it, make it visible, then idle to run
        // whatever becoming visible posted.
        CanvasWatchFaceService.Engine engine = Robolectric.setupService(WatchFaceService.class).onCreateEngine();
        engine.onCreate(null);
        engine.onVisibilityChanged(true);
        idle();
        return engine;
    }

    static Bitmap drawFace(CanvasWatchFaceService.Engine engine) {
        // The 320 by 320 bitmap matches the bounds handed to onDraw.
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Each call advances the arc 2 degrees, so 181 calls cover 0 to 360 degrees and one more.
        for (int frame = 0; frame < FRAMES; frame++) {
            engine.onDraw(canvas, new Rect(0, 0, 320, 320));
        }
        return bitmap;
    }

    static Bitmap drawView(View view) {
        // Uses the view's laid-out size, so the view must already be measured. draw is called
        // directly, outside the view system's own drawing.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int frame = 0; frame < FRAMES; frame++) {
            view.draw(canvas);
        }
        return bitmap;
    }

    /** Swipes AdvancedSettingsActivity's pager to a page and gives back that page's view. */
    static View showPage(Activity settings, int page) {
        ViewPager pager = (ViewPager) settings.findViewById(R.id.pager);
        pager.setCurrentItem(page);
        // Idles so the pager creates the chosen page's fragment before its view is read.
        idle();
        return ((SectionsPagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no view carries the text.
        return found.get(0);
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * In the open colour dialog, touches the top right of the saturation and value square (full
     * saturation and value at the current hue, red for a white start), then presses OK.
     */
    static void pickFullColor() {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp; x at the square's width with y at 0 is its top right
        // corner.
        square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, square.getWidth(), 0, 0));
        square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, square.getWidth(), 0, 0));
        // Pressing the positive button hands the picked colour to the listener's onOk.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void printTexts(View view) {
        // Walks the tree depth first and prints only visible, non-empty text views, as a debugging
        // aid.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** BatteryWatchActivity's seconds runners alive, waiting up to two seconds for expected. */
    static long secondsRunners(long expected) throws InterruptedException {
        long count;
        int tries = 0;
        do {
            // Sleeps 100 ms between tries, so the 20 tries cap the wait at about two seconds.
            if (tries++ > 0) Thread.sleep(100);
            // Counts live threads whose stack mentions CountDownRunner, so runners left over from
            // other tests are counted as well.
            count = Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> Arrays.toString(t.getStackTrace()).contains("CountDownRunner")).count();
        } while (count != expected && tries < 20);
        return count;
    }
}
