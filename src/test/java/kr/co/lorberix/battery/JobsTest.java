/*
 * Each test drives real screens and the watch face under Robolectric with native graphics. It
 * checks three outcomes: messages heard on the data layer, values stored in Settings, and pixels
 * of the drawn bitmaps. Setup posts a 45 of 50 battery and starts listening before any screen
 * opens, so every request and reply is captured in the order it travelled. Payloads are
 * colon-separated fields after a BFA prefix, and the assertions depend on each sender's field
 * order.
 */
package kr.co.lorberix.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * One test for each thing a user does with the app, run as the user does it: started activities,
 * clicks on the real views, messages through CommunicationManager and the loopback data layer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {

    /**
     * Opaque red, the colour Host.pickFullColor produces when the dialog starts from white.
     */
    private static final int RED = 0xFFFF0000;

    private List<String> heard;

    @Before
    public void setUp() {
        // Sticky, so every activity and engine created in a test reads a level of 90 %.
        Host.supplyBattery(45, 50);
        heard = Host.listen();
    }

    /**
     * Returns a fresh Settings loaded from storage, so assertions see what was saved and not any
     * screen's in-memory copy.
     */
    private Settings stored() {
        Settings settings = new Settings(Host.app());
        settings.loadSettings();
        return settings;
    }

    @Test
    public void mainActivityShowsTheWatchBatteryAndModel() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();

        // The request has an empty payload, hence the trailing space after the path.
        assertTrue(heard.contains("/data-request-battery "));
        assertEquals(Build.MODEL, ((TextView) activity.findViewById(R.id.text_model)).getText().toString());
        // 45 of 50 is 90 %: on the 240 px view (margin 12) the arc passes 9 o'clock but stops
        // short of 11 o'clock, and the percentage is drawn in the centre.
        Bitmap arc = Host.drawView(activity.findViewById(R.id.arc_view));
        // With the oval at 12 to 228, (12, 120) is the left end of the horizontal diameter and
        // lies on the stroke at 9 o'clock. (83, 19) is on the circle in the gap the arc leaves.
        assertEquals(Color.WHITE, arc.getPixel(12, 120));
        assertEquals(Color.BLACK, arc.getPixel(83, 19));
        // The box from 80 to 160 across and 90 to 150 down holds the centred digits, and more than
        // 100 white pixels there shows the percentage was drawn.
        assertTrue(countColor(arc, Color.WHITE, 80, 90, 160, 150) > 100);
    }

    @Test
    public void settingsButtonOpensTheFourPagesThatEachApply() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicks the view found by its visible label, then rebuilds the activity it started from
        // the recorded intent.
        Host.click(Host.withText(main.getWindow().getDecorView(), "Settings"));
        Intent started = shadowOf(main).getNextStartedActivity();
        // Opening the settings also finishes MainActivity.
        assertTrue(main.isFinishing());

        Activity settings = Robolectric.buildActivity(AdvancedSettingsActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) settings.findViewById(R.id.pager);
        // The pager's first child is the title strip, and that strip's second child is the title
        // of the current page.
        ViewGroup titleStrip = (ViewGroup) pager.getChildAt(0);
        List<String> titles = Arrays.asList("STROKE", "TIME", "DATE", "BACKGROUND");
        List<String> sections = Arrays.asList("stroke", "time", "date", "background");
        // Applying without changes sends the defaults, for example stroke margin 12 and width 8.
        // Here -1 is opaque white and -16777216 is opaque black as ARGB ints.
        List<String> applied = Arrays.asList(
                "/data-apply-stroke-setting BFA:12:8:-1:-1",
                "/data-apply-time-setting BFA:9:0:0:-1:-1",
                "/data-apply-date-setting BFA:9:0:-1:-1",
                "/data-apply-background-setting BFA:-16777216:-16777216");
        for (int page = 0; page < 4; page++) {
            View pageView = Host.showPage(settings, page);
            assertEquals(titles.get(page), ((TextView) titleStrip.getChildAt(1)).getText().toString());
            // Showing a page makes it request its own section's setting from the watch.
            assertTrue(heard.contains("/data-request-" + sections.get(page) + "-setting "));
            Host.click(pageView.findViewById(R.id.apply));
            assertTrue(heard.toString(), heard.contains(applied.get(page)));
        }
    }

    @Test
    public void strokeActivityAppliesAndShowsTheWatchReply() {
        Activity activity = Robolectric.buildActivity(StrokeActivity.class).setup().get();
        Host.idle();
        assertTrue(heard.contains("/data-request-stroke-setting "));

        SeekBar margin = (SeekBar) activity.findViewById(R.id.stroke_margin_seek);
        margin.setProgress(30);
        ((SeekBar) activity.findViewById(R.id.stroke_width_seek)).setProgress(4);
        // Opening the colour dialog from the default white and picking the full colour gives RED.
        Host.click(activity.findViewById(R.id.color));
        Host.pickFullColor();
        Host.click(activity.findViewById(R.id.apply));

        // Fields are margin, width, colour and dimmed colour, in that order.
        assertTrue(heard.contains("/data-apply-stroke-setting BFA:30:4:" + RED + ":-1"));
        assertEquals(30, stored().getStrokeMargin());
        assertEquals(RED, stored().getStrokeColor());

        // The watch's reply is stored and its reload broadcast redraws the screen.
        Host.send(CommunicationManager.DATA_RESPONSE_STROKE_SETTING, "BFA:5:2:-1:-1");
        assertEquals("5", ((TextView) activity.findViewById(R.id.stroke_margin_progress)).getText().toString());

        // The lucky button's picks are random, so the check is only that storage, the seek bar and
        // the sent message agree.
        Host.click(activity.findViewById(R.id.feeling_lucky));
        Settings lucky = stored();
        assertEquals(lucky.getStrokeMargin(), margin.getProgress());
        assertTrue(heard.contains("/data-apply-stroke-setting BFA:" + lucky.getStrokeMargin() + ":"
                + lucky.getStrokeWidth() + ":" + lucky.getStrokeColor() + ":" + lucky.getStrokeColorDimm()));
    }

    @Test
    public void timeActivityAppliesFontFormatAndSeconds() {
        Activity activity = Robolectric.buildActivity(TimeActivity.class).setup().get();
        Host.idle();
        assertTrue(heard.contains("/data-request-time-setting "));

        ((Spinner) activity.findViewById(R.id.spinner_font)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.spinner_time)).setSelection(1);
        // Idles so the spinners deliver their selection callbacks before Apply reads the fields.
        Host.idle();
        // The click toggles the checkbox on, which gives the 1 in the third field.
        Host.click(activity.findViewById(R.id.display_seconds));
        Host.click(activity.findViewById(R.id.color_dimm));
        Host.pickFullColor();
        Host.click(activity.findViewById(R.id.apply));

        // Fields are font 3, format 1, seconds 1, colour -1 and dimmed colour RED.
        assertTrue(heard.toString(), heard.contains("/data-apply-time-setting BFA:3:1:1:-1:" + RED));
        assertEquals(1, stored().getTimeFormat());
        assertTrue(stored().isDisplaySeconds());
    }

    @Test
    public void dateActivityAppliesFontAndFormat() {
        Activity activity = Robolectric.buildActivity(DateActivity.class).setup().get();
        Host.idle();
        assertTrue(heard.contains("/data-request-date-setting "));

        ((Spinner) activity.findViewById(R.id.spinner_font)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.spinner_date)).setSelection(4);
        Host.idle();
        Host.click(activity.findViewById(R.id.color));
        Host.pickFullColor();
        Host.click(activity.findViewById(R.id.apply));

        // Fields are font 2, format 4, colour RED and dimmed colour -1.
        assertTrue(heard.toString(), heard.contains("/data-apply-date-setting BFA:2:4:" + RED + ":-1"));
        assertEquals(4, stored().getDateFormat());
    }

    @Test
    public void backgroundPagePictureReachesTheWatchFace() throws IOException {
        CanvasWatchFaceService.Engine face = Host.showFace();
        // Marks external storage as mounted, since the picked picture is written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity settings = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        View page = Host.showPage(settings, 3);

        Host.click(page.findViewById(R.id.background_picture));
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picker is asked to write its result to temp.jpg in the background picture folder.
        assertEquals(Settings.BACKGROUND_PICTURE_PATH + "/temp.jpg", output.getPath());
        // A picker that ignores the crop extras returns success and writes nothing.
        new File(output.getPath()).delete();
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // The picker's part: it writes the cropped picture where it was asked to.
        Bitmap crop = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        crop.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The second result finds the written file, so the picture is stored this time.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent());
        Host.click(page.findViewById(R.id.apply));

        assertTrue(heard.contains("/data-apply-background-setting BFA:-16777216:-16777216"));
        Settings watch = new Settings(Host.app());
        watch.loadBackgroundPicture();
        // The stored picture is 320 px wide although the crop was 640 by 480, so it is resized on
        // its way to storage.
        assertEquals(320, watch.getBackgroundPicture().getWidth());
        int pixel = Host.drawFace(face).getPixel(100, 250);
        // A JPEG of pure green carries small colour errors, hence ranges rather than an exact
        // pixel value.
        assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 60);

        // BackgroundActivity too takes a picker that writes nothing without crashing.
        Activity activity = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        Host.click(activity.findViewById(R.id.background_picture));
        new File(output.getPath()).delete();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void settingsActivityShowsTheWatchSettingsAndApplies() {
        Settings watch = new Settings(Host.app());
        // Stored before the activity starts, so the screen must show these values as soon as it is
        // created.
        watch.setStrokeWidth(5);
        watch.setTimeFontType(3);
        watch.saveSettings();
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Host.idle();

        assertTrue(heard.contains("/data-request-setting "));
        assertEquals(5, ((SeekBar) activity.findViewById(R.id.seek)).getProgress());
        Spinner font = (Spinner) activity.findViewById(R.id.spinner_font);
        assertEquals(3, font.getSelectedItemPosition());

        font.setSelection(7);
        Host.idle();
        Host.click(activity.findViewById(R.id.background_color));
        Host.pickFullColor();
        Host.click(activity.findViewById(R.id.display_seconds));
        Host.click(Host.withText(activity.getWindow().getDecorView(), "Apply"));

        // The stroke width 5 is the first field, the background RED the fifth, the font 7 the
        // sixth, and the clicked seconds flag the last.
        assertTrue(heard.toString(), heard.contains("/data-apply-setting BFA:5:-1:-1:-1:" + RED + ":7:0:1"));
        assertEquals(7, stored().getTimeFontType());
    }

    @Test
    public void watchFaceDrawsTheStoredLookAndReloadsItInEachMode() {
        CanvasWatchFaceService.Engine face = Host.showFace();
        // Drawing 181 frames leaves the arc at its full sweep for the checks.
        Bitmap frame = Host.drawFace(face);
        // 90 %: the white arc passes 9 o'clock on the black background.
        assertEquals(Color.BLACK, frame.getPixel(100, 250));
        assertEquals(Color.WHITE, frame.getPixel(12, 160));

        // The background message carries the normal colour and then the dimmed colour. Each
        // message is applied before Host.send returns, because send idles.
        Host.send(CommunicationManager.DATA_APPLY_BACKGROUND_SETTING, "BFA:" + Color.BLUE + ":" + Color.DKGRAY);
        Host.send(CommunicationManager.DATA_APPLY_STROKE_SETTING, "BFA:12:8:" + RED + ":" + Color.GRAY);
        frame = Host.drawFace(face);
        assertEquals(Color.BLUE, frame.getPixel(100, 250));
        assertEquals(RED, frame.getPixel(12, 160));

        // Another time font redraws the time band.
        Host.send(CommunicationManager.DATA_APPLY_TIME_SETTING, "BFA:1:0:0:-1:-1");
        // Compares a 240 by 50 band across the time before and after the font change.
        assertFalse(timeBand(frame).sameAs(timeBand(Host.drawFace(face))));

        // Ambient mode switches the face to the dimmed colours sent above.
        face.onAmbientModeChanged(true);
        frame = Host.drawFace(face);
        assertEquals(Color.DKGRAY, frame.getPixel(100, 250));
        assertEquals(Color.GRAY, frame.getPixel(12, 160));

        // Mute lowers the stroke's alpha, so the arc shows the background through it.
        face.onInterruptionFilterChanged(WatchFaceService.INTERRUPTION_FILTER_NONE);
        assertTrue(Host.drawFace(face).getPixel(12, 160) != Color.GRAY);

        // Low-bit ambient screens dim the background to black.
        Bundle properties = new Bundle();
        properties.putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
        face.onPropertiesChanged(properties);
        // Re-enters ambient mode after the property change, then draws.
        face.onAmbientModeChanged(true);
        assertEquals(Color.BLACK, Host.drawFace(face).getPixel(100, 250));
    }

    @Test
    @Config(qualifiers = "w320dp-h320dp")
    public void batteryWatchActivityDrawsTheStoredFaceAndReloads() throws InterruptedException {
        Settings watch = new Settings(Host.app());
        watch.setBackgroundColor(Color.BLUE);
        watch.setStrokeColor(RED);
        watch.setDisplaySeconds(true);
        watch.saveSettings();
        // Counts the runners already alive from earlier tests, so the later checks are relative to
        // that number.
        long runners = Host.secondsRunners(0);
        ActivityController<BatteryWatchActivity> watchActivity = Robolectric.buildActivity(BatteryWatchActivity.class).setup();
        View arcView = watchActivity.get().findViewById(R.id.arc_view);
        Bitmap frame = Host.drawView(arcView);
        assertEquals(Color.BLUE, frame.getPixel(100, 250));
        assertEquals(RED, frame.getPixel(12, 160));

        Host.send(CommunicationManager.DATA_APPLY_BACKGROUND_SETTING, "BFA:" + Color.GREEN + ":" + Color.DKGRAY);
        assertEquals(Color.GREEN, Host.drawView(arcView).getPixel(100, 250));

        watchActivity.pause();
        // Pausing dims the view to the dimmed background colour that came with the reload.
        assertEquals(Color.DKGRAY, Host.drawView(arcView).getPixel(100, 250));
        // Seconds tick only while dimmed: one runner after the reload and the pause, none on resume.
        assertEquals(runners + 1, Host.secondsRunners(runners + 1));
        watchActivity.resume();
        assertEquals(runners, Host.secondsRunners(runners));
    }

    @Test
    public void watchAnswersEachRequestFromItsStoredSettings() {
        Settings watch = new Settings(Host.app());
        watch.setStrokeMargin(20);
        watch.setDateFormat(2);
        watch.setDisplaySeconds(true);
        watch.saveSettings();

        // Each request has an empty payload. Every send idles, so the replies are heard in the
        // order they were asked for.
        Host.send(CommunicationManager.DATA_REQUEST_BATTERY_LEVEL, "");
        Host.send(CommunicationManager.DATA_REQUEST_SETTING, "");
        Host.send(CommunicationManager.DATA_REQUEST_STROKE_SETTING, "");
        Host.send(CommunicationManager.DATA_REQUEST_TIME_SETTING, "");
        Host.send(CommunicationManager.DATA_REQUEST_DATE_SETTING, "");
        Host.send(CommunicationManager.DATA_REQUEST_BACKGROUND_SETTING, "");

        assertTrue(heard.containsAll(Arrays.asList(
                "/data-response-battery BFA:" + Build.MODEL + ":45:50:0.9",
                "/data-response-setting BFA:8:-1:-1:-1:-16777216:9:0:1",
                "/data-response-stroke-setting BFA:20:8:-1:-1",
                "/data-response-time-setting BFA:9:0:1:-1:-1",
                "/data-response-date-setting BFA:9:2:-1:-1",
                "/data-response-background-setting BFA:-16777216:-16777216")));

        // A full apply with stroke width 3 in the first field and background colour 5 in the
        // fifth.
        Host.send(CommunicationManager.DATA_APPLY_SETTING, "BFA:3:1:2:4:5:6:1:0");
        // A time apply with font 7 first and dimmed colour 9 last.
        Host.send(CommunicationManager.DATA_APPLY_TIME_SETTING, "BFA:7:0:1:8:9");
        // A date apply with format 3 second and dimmed colour 11 last.
        Host.send(CommunicationManager.DATA_APPLY_DATE_SETTING, "BFA:4:3:10:11");
        Settings settings = stored();
        assertEquals(3, settings.getStrokeWidth());
        assertEquals(5, settings.getBackgroundColor());
        assertEquals(7, settings.getTimeFontType());
        assertEquals(9, settings.getTimeColorDimm());
        assertEquals(3, settings.getDateFormat());
        assertEquals(11, settings.getDateColorDimm());
        // The battery reading stored before survives the full-settings save.
        assertEquals(0.9f, settings.getBatteryPct(), 0f);
    }

    private static Bitmap timeBand(Bitmap frame) {
        // A 240 by 50 strip starting at (40, 100), above the centre of the 320 px face, where the
        // time is drawn.
        return Bitmap.createBitmap(frame, 40, 100, 240, 50);
    }

    /**
     * Counts matching pixels in the half-open box from left up to right and from top up to bottom.
     */
    private static int countColor(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }
}
