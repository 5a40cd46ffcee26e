/*
 * Checks, under Robolectric with native graphics, the rules the app's settings paths rest on: how
 * the CommunicationManager parsers treat headers and bad payloads, date and time formatting in
 * BatteryWatchActivity, the two readings of the seconds flag, the background colour lock and how
 * long the face picture lasts. Each test starts from the same battery reading, builds activities
 * or the face, drives them with Host.send, Host.click or direct parser calls, and then checks the
 * stored "battery" preferences, view states or drawn pixels. The time test changes the JVM's
 * default zone and puts it back in finally, so the tests that follow see the original zone.
 */
package kr.co.lorberix.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Consumer;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    @Before
    public void supplyBattery() {
        // Runs before each test, so every test sees the same battery values.
        Host.supplyBattery(45, 50);
    }

    /**
     * Reads every entry of the private "battery" preferences file, so a test can compare the whole
     * store before and after.
     */
    private static Map<String, ?> storedValues() {
        return Host.app().getSharedPreferences("battery", Context.MODE_PRIVATE).getAll();
    }

    /**
     * Builds AdvancedSettingsActivity through setup and asks Host for page 3, the page that holds
     * the colour, dimmed colour, remove-picture and apply views used below.
     */
    private static View backgroundPage() {
        return Host.showPage(Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get(), 3);
    }

    @Test
    public void parsersIgnoreAnotherHeaderAndChangeNothingOnShortOrNonNumericPayloads() {
        CommunicationManager manager = ((MainApplication) Host.app()).getCommunicationManager();
        // Every apply and response parser, each taking the raw message text; the loop below gives
        // each one the same three inputs.
        List<Consumer<String>> parsers = Arrays.asList(
                manager::onApplySettings, manager::onApplyStrokeSettings, manager::onApplyTimeSettings,
                manager::onApplyDateSettings, manager::onApplyBackgroundSettings,
                manager::onResponseSettings, manager::onResponseStrokeSettings,
                manager::onResponseTimeSettings, manager::onResponseDateSettings,
                manager::onResponseBackgroundSettings, manager::onResponseBatteryLevel);
        // Snapshot taken before any parser runs, so a write from any of the 33 calls shows up in
        // the final comparison.
        Map<String, ?> before = storedValues();
        for (Consumer<String> parser : parsers) {
            // A header other than BFA is passed over without an exception.
            parser.accept("XYZ:1:2:3:4:5:6:7:8");
            // A BFA message with too few fields throws when a missing index is read, and
            // non-numeric fields throw from number parsing; the final comparison shows that
            // neither stored anything first.
            assertThrows(ArrayIndexOutOfBoundsException.class, () -> parser.accept("BFA:1"));
            assertThrows(NumberFormatException.class, () -> parser.accept("BFA:a:b:c:d:e:f:g:h"));
        }
        assertEquals(before, storedValues());
    }

    @Test
    public void dateFormatPastTheEndFallsBackToTheLastFormat() {
        Settings watch = new Settings(Host.app());
        // Saved before the activity is built, so the activity reads format 7 when it starts; the
        // assertion expects the last entry of date_format in its place.
        watch.setDateFormat(7);
        watch.saveSettings();
        BatteryWatchActivity activity = Robolectric.buildActivity(BatteryWatchActivity.class).setup().get();

        String[] formats = Host.app().getResources().getStringArray(R.array.date_format);
        assertEquals(DateFormat.format(formats[formats.length - 1], System.currentTimeMillis()).toString(),
                activity.getDate());
    }

    @Test
    public void timeFormatShowsTwelveOrTwentyFourHours() {
        // A zone in which it is now 15 o'clock tells the two formats apart.
        TimeZone zone = TimeZone.getDefault();
        // Hours to add to UTC to reach 15 o'clock; the +24 keeps the remainder non-negative. If it
        // is 22 in UTC, (15 - 22 + 24) % 24 = 17, and since 17 > 14 the next line uses 17 - 24 =
        // -7, giving GMT-7, so offsets stay within -9..+14.
        int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
        try {
            BatteryWatchActivity activity = Robolectric.buildActivity(BatteryWatchActivity.class).setup().get();
            // With the default settings the hour shows in 12-hour form, so 15 o'clock reads as 3.
            assertTrue(activity.getCurrentTime().startsWith("3:"));

            // After the header and 9, the 1 turns on 24-hour display, and the activity that is
            // already running picks it up.
            Host.send(CommunicationManager.DATA_APPLY_TIME_SETTING, "BFA:9:1:0:-1:-1");
            assertTrue(activity.getCurrentTime().startsWith("15:"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void secondsFlagIsOnForAnyNonZeroOnTheWatchAndOnlyForOneInSettingsActivity() {
        Settings watch = new Settings(Host.app());
        CommunicationManager manager = ((MainApplication) Host.app()).getCommunicationManager();
        // The third field is 2, not 1, yet the watch side still turns seconds on; loadTimeSettings
        // rereads storage, so the flag comes from what the parser saved.
        manager.onApplyTimeSettings("BFA:9:0:2:-1:-1");
        watch.loadTimeSettings();
        assertTrue(watch.isDisplaySeconds());
        manager.onApplyTimeSettings("BFA:9:0:0:-1:-1");
        watch.loadTimeSettings();
        assertFalse(watch.isDisplaySeconds());

        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Lets the activity's queued start-up work run before any message arrives.
        Host.idle();
        CheckBox seconds = (CheckBox) activity.findViewById(R.id.display_seconds);
        // The last field is the seconds flag; the settings activity checks for exactly 1, so 2
        // leaves the box unchecked, and sending 2 before 1 shows that the box actually changes.
        Host.send(CommunicationManager.DATA_RESPONSE_SETTING, "BFA:8:-1:-1:-1:-16777216:9:0:2");
        assertFalse(seconds.isChecked());
        Host.send(CommunicationManager.DATA_RESPONSE_SETTING, "BFA:8:-1:-1:-1:-16777216:9:0:1");
        assertTrue(seconds.isChecked());
    }

    @Test
    public void lockDisablesOneBackgroundColourButtonWithoutPremium() {
        MainApplication application = (MainApplication) Host.app();
        // The lock only counts while the app is not premium.
        assertFalse(application.isPremium());
        for (int lock = 0; lock < 3; lock++) {
            // 0 locks nothing, 1 locks the colour button and 2 the dimmed-colour button; a fresh
            // page is built each round so it reflects the new value.
            application.mLockBackground = lock;
            View page = backgroundPage();
            assertEquals(lock != 1, page.findViewById(R.id.color).isEnabled());
            assertEquals(lock != 2, page.findViewById(R.id.color_dimm).isEnabled());
        }
    }

    @Test
    public void facePictureSurvivesASettingsReloadUntilRemovedAndSentAsNone() {
        // A solid green 320x320 picture, saved before the face is shown so that the face loads it.
        Bitmap picture = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        Settings watch = new Settings(Host.app());
        watch.setBackgroundPicture(picture);
        watch.saveBackgroundPicture();
        CanvasWatchFaceService.Engine face = Host.showFace();
        // Setting both background colours to blue reloads the face's settings, and the picture
        // must still cover the checked point.
        Host.send(CommunicationManager.DATA_APPLY_BACKGROUND_SETTING, "BFA:" + Color.BLUE + ":" + Color.BLUE);
        assertTrue(Color.green(Host.drawFace(face).getPixel(100, 250)) > 200);

        View page = backgroundPage();
        Host.click(page.findViewById(R.id.remove_picture));
        Host.click(page.findViewById(R.id.apply));

        // Removing the picture and applying stores an empty string, after which the same face
        // draws exactly blue at that point.
        assertEquals("", storedValues().get("backgroundPicture"));
        assertEquals(Color.BLUE, Host.drawFace(face).getPixel(100, 250));
    }
}
