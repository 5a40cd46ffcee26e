/*
 * Draws a digital watch face: a background colour or stretched bitmap, an arc whose sweep grows
 * toward the battery fraction times 360 degrees, the time with optional seconds, and the date. The
 * Engine builds its styling beans from Settings and reloads them or the background when the custom
 * broadcasts arrive. In ambient mode it switches to the Dimm paints and colours and greyscales the
 * picture. It runs a once-per-second redraw handler only while visible and interactive. Each
 * onDraw refreshes time, date and battery, draws background, arc, time and date in that order,
 * then advances the arc animation.
 */
package kr.co.lorberix.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import kr.co.lorberix.battery.bean.BackgroundBean;
import kr.co.lorberix.battery.bean.DateBean;
import kr.co.lorberix.battery.bean.StrokeBean;
import kr.co.lorberix.battery.bean.TimeBean;

/**
 * Digital watch face with seconds. In ambient mode, the seconds aren't displayed. On devices with
 * low-bit ambient mode, the text is drawn without anti-aliasing in ambient mode.
 */
public class WatchFaceService extends CanvasWatchFaceService {
    private static final String TAG = "WatchFaceService";

    /**
     * Update rate in milliseconds for interactive mode. We update once a second to advance the
     * seconds.
     */
    private static final long INTERACTIVE_UPDATE_RATE_MS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Custom broadcast actions; while visible, the engine listens for these. ACTION_RELOAD
     * re-reads settings and ACTION_BACKGROUND_PICTURE reloads the background bitmap, and each then
     * calls setupWatchFace to redraw.
     */
    public static final String ACTION_RELOAD = "kr.co.core.technology.action.reload";
    public static final String ACTION_BACKGROUND_PICTURE = "kr.co.core.technology.action.background";

    /**
     * Created and registered in Engine.onCreate and unregistered in onDestroy; until onCreate runs
     * it is null, which getBatteryStatus checks for.
     */
    private BatteryChecker batteryChecker;

    /**
     * These beans are fields of the outer service, so every Engine returned by onCreateEngine
     * reads and replaces the same references; loadSettings swaps all four for the ones held by
     * mSettings.
     */
    private StrokeBean mStrokeBean = null;
    private TimeBean mTimeBean = null;
    private DateBean mDateBean = null;
    private BackgroundBean mBackgroundBean = null;
    private Settings mSettings = null;

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    private class Engine extends CanvasWatchFaceService.Engine {
        private static final String TAG = "Engine";
        /**
         * The two TIME_FORMAT values are matched against mTimeBean.getTimeFormat() in
         * getCurrentTime to choose between the "h:mm" and "k:mm" patterns.
         */
        public static final int DRAW_TIME = 1;
        private static final int MSG_UPDATE_TIME = 0;
        private static final int TIME_FORMAT_12HOUR = 0;
        private static final int TIME_FORMAT_24HOUR = 1;

        private final static float START_INC = 0f;
        /**
         * Degrees added to mSweep on each frame while the arc is still short of mMaxSweep; for a
         * battery fraction of 0.5 the target is 180 degrees, reached after 90 frames.
         */
        private final static float SWEEP_INC = 2f;
        /**
         * Whole-number battery percentage computed by setBatteryPct, e.g. a fraction of 0.876
         * becomes 87, and drawn by drawBatteryPct.
         */
        private int mBatteryPct = 0;
        /**
         * Target arc angle in degrees, recomputed as batteryPct * 360 by getBatteryStatus on every
         * frame when the checker exists.
         */
        private float mMaxSweep = 0f;
        /**
         * Set true by setMaxSweep and cleared by onDraw once the animated sweep reaches its
         * target.
         */
        private boolean isSet = false;

        private int level;
        private int scale;
        /**
         * Battery charge as a fraction copied from the checker; it is scaled by 360 for the arc
         * and by 100 for the percentage text.
         */
        private float batteryPct;

        /**
         * Own paint for the seconds digits: drawTime copies colour, alignment and typeface from
         * the time bean each frame but gives it a smaller size, while mute alpha and low-bit
         * anti-aliasing are set on it directly.
         */
        private Paint paintSecond;

        /**
         * Last known mute state, compared in onInterruptionFilterChanged so alphas are only
         * rewritten when the filter actually changes.
         */
        boolean mMute;
        /**
         * Holds the current time for the seconds display; onDraw calls setToNow on it each frame,
         * and the time-zone receiver and the visibility handler reset its zone.
         */
        Time mTime;
        private RectF mBigOval;
        private float mStart;
        private float mSweep;
        private int mSeconds;
        private int mBigIndex;
        private String mTimeString;
        private String mDate;
        private boolean mUseCenter;
        private Context mContext;
        private MainApplication mApplication;

        private int mDefaultTextSize = 96;
        /**
         * Mirrors ambient mode; when true, drawing uses the Dimm paints, the Dimm background
         * colour and the greyscaled picture.
         */
        private boolean isDimmed = false;

        // device features
        boolean mIsRound;
        /**
         * Low-bit ambient flag from the device properties; only when true does entering ambient
         * turn off anti-aliasing.
         */
        boolean mLowBitAmbient;
        /**
         * Obtained from MainApplication in onCreate; connected when the face becomes visible and
         * disconnected when it is hidden.
         */
        private CommunicationManager mCommunicationManager;


        /* handler to update the time once a second in interactive mode */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        if (Log.isLoggable(TAG, Log.VERBOSE)) {
                            Log.v(TAG, "updating time");
                        }
                        // Redraws first, then re-posts itself only while shouldTimerBeRunning
                        // holds, so the chain of messages ends on its own once the face is hidden
                        // or ambient.
                        invalidate();
                        if (shouldTimerBeRunning()) {
                            long timeMs = System.currentTimeMillis();
                            // Delays to the next whole second so ticks stay aligned with the
                            // clock: at 12,345,678 ms the remainder is 678, so the next message
                            // comes 322 ms later.
                            long delayMs = INTERACTIVE_UPDATE_RATE_MS
                                    - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };

        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Resets mTime to the zone named by the intent's "time-zone" extra and reloads the
                // current time in that zone.
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
            }
        };
        /**
         * One flag guards the registration of all three receivers, so they are always registered
         * and unregistered together and never twice.
         */
        boolean mRegisteredTimeZoneReceiver = false;

        public BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "reloadReceiver();");
                // loadSettings must run first so getCurrentTime and getDate read the new beans;
                // both store their results into mTimeString and mDate, which setupWatchFace then
                // passes on.
                loadSettings();
                getCurrentTime();
                getDate();

                setupWatchFace();
            }
        };

        public BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "backgroundReceiver();");
                // Reloads the bitmap into whichever background bean is current, then redraws
                // through setupWatchFace.
                loadBackgroundPicture();

                setupWatchFace();
            }
        };

        /**
         * Reapplies the current state to the watch face and redraws it.
         */
        private void setupWatchFace() {
            Log.d(TAG, "setupWatchFace");
            // getBatteryStatus runs before setBatteryPct so the percentage uses the fresh
            // fraction. Several calls below hand a field straight back to its own setter; the net
            // effect is the fresh battery values, mSeconds, the text size reset to 96, and a
            // redraw.
            getBatteryStatus();
            setTime(mTimeString);
            setSeconds(getCurrentSeconds());
            setDate(mDate);
            setBatteryPct(batteryPct);
            setDefaultTextSize(96);
            setStrokeBean(mStrokeBean);
            setTimeBean(mTimeBean);
            setDateBean(mDateBean);
            setBackgroundBean(mBackgroundBean);

            invalidate();
        }

        public void getBatteryStatus() {
            // Before onCreate creates the checker this does nothing. Otherwise it refreshes the
            // reading and derives the arc target, e.g. a fraction of 0.25 gives 90 degrees.
            if (batteryChecker != null) {
                batteryChecker.getCurrentBetteryLevel();
                level = batteryChecker.getLevel();
                scale = batteryChecker.getScale();
                batteryPct = batteryChecker.getBatteryPct();
                mMaxSweep = batteryPct * 360;
            }
        }

        /**
         * Bottom system-window inset in pixels, recorded in onApplyWindowInsets.
         */
        int mChinSize;

        @Override
        public void onCreate(SurfaceHolder holder) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onCreate");
            }
            super.onCreate(holder);

            // Cards peek at variable height, background shows only for interruptive cards, the
            // status bar and hotword indicator get protection, and the system clock is hidden
            // because this face draws its own time.
            WatchFaceStyle watchFaceBuilder = new WatchFaceStyle.Builder(WatchFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setViewProtection(WatchFaceStyle.PROTECT_STATUS_BAR | WatchFaceStyle.PROTECT_HOTWORD_INDICATOR)
                    .setShowSystemUiTime(false)
                    .build();
            setWatchFaceStyle(watchFaceBuilder);
            Log.d(TAG, "onCreate WatchFaceStyle: " + watchFaceBuilder.toString());

            // The cast requires the app's Application class to be MainApplication; any other class
            // throws ClassCastException here.
            mApplication = (MainApplication) getApplication();
            mCommunicationManager = mApplication.getCommunicationManager();

            // Registered and read right away, so mMaxSweep already has a target when the first
            // frame animates the arc.
            batteryChecker = new BatteryChecker(getApplicationContext());
            batteryChecker.register();
            getBatteryStatus();

            /* initialize your watch face */
            mTime = new Time();
            mContext = getApplicationContext();
            mUseCenter = false;

            // mSettings must exist before loadSettings below, which replaces all four freshly
            // built beans with those from mSettings.
            mSettings = new Settings(mContext);
            mStrokeBean = new StrokeBean(mContext);
            mTimeBean = new TimeBean(mContext);
            mDateBean = new DateBean(mContext);
            mBackgroundBean = new BackgroundBean(mContext);

            // Created before any callback that touches it: onAmbientModeChanged,
            // onInterruptionFilterChanged and drawTime all use paintSecond.
            paintSecond = new Paint();

            loadSettings();
            loadBackgroundPicture();

            isSet = false;
            // Starting at zero makes the first frames animate the arc from 12 o'clock up to the
            // battery level.
            mSweep = 0f;
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            // Only round screens get these fixed sizes and margins on the current beans; non-round
            // screens keep what the beans already hold.
            mIsRound = insets.isRound();
            mChinSize = insets.getSystemWindowInsetBottom();

            // Depending on the insetsType
            if (mIsRound) {
                mDefaultTextSize = 96;
                mTimeBean.setTextSize(76);
                mTimeBean.setTextMargin(0);
                mTimeBean.setSecondsTextMargin(6);
                mDateBean.setTextSize(20);
                mDateBean.setTextMargin(40);
            }
        }

        @Override
        public void onDestroy() {
            // Dropping pending messages after unregistering stops the handler from invalidating a
            // destroyed engine.
            batteryChecker.unregister();
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            super.onDestroy();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onPropertiesChanged: low-bit ambient = " + mLowBitAmbient);
            }
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onTimeTick: ambient = " + isInAmbientMode());
            }
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onAmbientModeChanged: " + inAmbientMode);
            }
            // Only low-bit ambient toggles anti-aliasing and forces the dim background colour to
            // black. That colour stays black after leaving ambient, until settings are reloaded.
            if (mLowBitAmbient) {
                boolean antiAlias = !inAmbientMode;
                mBackgroundBean.setAntiAlias(antiAlias);
                mBackgroundBean.setBackgroundColorDimm(Color.BLACK);
                mDateBean.setAntiAlias(antiAlias);
                mStrokeBean.setAntiAlias(antiAlias);
                mTimeBean.setAntiAlias(antiAlias);
                paintSecond.setAntiAlias(antiAlias);
            }
            isDimmed = inAmbientMode;
            invalidate();
            // Runs after isDimmed is set so the once-per-second handler stops on entering ambient
            // and restarts on leaving it.
            updateTimer();
        }

        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) {
            super.onInterruptionFilterChanged(interruptionFilter);
            // Mute means INTERRUPTION_FILTER_NONE. Background and date then drop to alpha 100,
            // stroke, time and seconds to 80, and all return to 255 when unmuted.
            boolean inMuteMode = interruptionFilter == WatchFaceService.INTERRUPTION_FILTER_NONE;
            if (mMute != inMuteMode) {
                mMute = inMuteMode;
                mBackgroundBean.setAlpha(inMuteMode ? 100 : 255);
                mDateBean.setAlpha(inMuteMode ? 100 : 255);
                mStrokeBean.setAlpha(inMuteMode ? 80 : 255);
                mTimeBean.setAlpha(inMuteMode ? 80 : 255);
                paintSecond.setAlpha(inMuteMode ? 80 : 255);
                invalidate();
            }
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // mTime is refreshed first so getCurrentSeconds reads this frame's second;
            // getBatteryStatus also recomputes mMaxSweep, which the animation step below compares
            // against.
            mTime.setToNow();
            mTimeString = getCurrentTime();
            mSeconds = getCurrentSeconds();
            mDate = getDate();
            getBatteryStatus();

            int width = bounds.width();
            int height = bounds.height();

            setupUI(width, height);

            int margin = mStrokeBean.getStrokeMargin();
            int strokeWidth = mStrokeBean.getStrokeWidth();
            Paint paint = mStrokeBean.getPaint();
            Paint paintDimm = mStrokeBean.getPaintDimm();
            int backgroundColor = mBackgroundBean.getBackgroundColor();
            int backgroundColorDimm = mBackgroundBean.getBackgroundColorDimm();
            Bitmap backgroundPicture = mBackgroundBean.getBackgroundPicture();

            // The arc's bounds are inset by the stroke margin on every side, e.g. 320x320 bounds
            // with margin 10 give the oval 10,10 to 310,310.
            mBigOval = new RectF(margin, margin, width - margin, height - margin);

            // Always draw background.
            canvas.drawColor(Color.BLACK);
            // A background picture takes precedence over both colours, and is greyscaled when
            // dimmed; the colours are used only when there is no picture.
            if (isDimmed && backgroundPicture != null) {
                drawBackgroundPicture(canvas, true);
            } else if (backgroundPicture != null) {
                drawBackgroundPicture(canvas, false);
            } else if (isDimmed) {
                canvas.drawColor(backgroundColorDimm);
            } else {
                canvas.drawColor(backgroundColor);
            }

            // A stroke width of zero or less turns the battery arc off entirely.
            if (strokeWidth > 0) {
                if (isDimmed)
                    drawArcs(canvas, mBigOval, mUseCenter, paintDimm);
                else
                    drawArcs(canvas, mBigOval, mUseCenter, paint);
            }

            // Draw the time, seconds, and date.
            drawTime(canvas);
            drawDate(canvas);

            // Grows the arc 2 degrees per frame and requests another frame until it reaches the
            // target. If the target has dropped below mSweep, the else branch snaps the arc down
            // to it at once.
            if (mSweep < mMaxSweep) {
                mSweep += SWEEP_INC;
                invalidate();
            } else {
                mSweep = mMaxSweep;
                isSet = false;
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onVisibilityChanged: " + visible);
            }
            if (visible) {
                // Connects and registers receivers, then resets mTime's zone because a zone change
                // broadcast sent while hidden was not received.
                mCommunicationManager.connect();

                registerReceiver();

                /* Update time zone in case it changed while we weren't visible. */
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();
            } else {
                unregisterReceiver();
                mCommunicationManager.disconnect();
            }

            /* Check and trigger whether or not timer should be running (only in active mode). */
            updateTimer();
        }

        private void registerReceiver() {
            // Calling this again while registered returns early, so onVisibilityChanged can fire
            // repeatedly without double registration.
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            WatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);

            IntentFilter intentFilterReload = new IntentFilter(ACTION_RELOAD);
            IntentFilter intentFilterBackground = new IntentFilter(ACTION_BACKGROUND_PICTURE);
            WatchFaceService.this.registerReceiver(reloadReceiver, intentFilterReload);
            WatchFaceService.this.registerReceiver(backgroundReceiver, intentFilterBackground);
        }

        private void unregisterReceiver() {
            // Returns early when nothing is registered, so unregistering twice is harmless.
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            WatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
            WatchFaceService.this.unregisterReceiver(reloadReceiver);
            WatchFaceService.this.unregisterReceiver(backgroundReceiver);
        }

        /**
         * Starts/stops the {@link #mUpdateTimeHandler} timer based on the state of the watch face.
         */
        private void updateTimer() {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "updateTimer");
            }
            // Clearing any pending message before posting keeps at most one message chain alive.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        /**
         * Returns whether the {@link #mUpdateTimeHandler} timer should be running. The timer should
         * only run when we're visible and in interactive mode.
         */
        private boolean shouldTimerBeRunning() {
            // True only when visible and interactive; the handler checks this again on every tick.
            return isVisible() && !isInAmbientMode();
        }

        // Settings

        public void setStrokeBean(StrokeBean strokeBean) {
            // These four setters replace the shared bean references on the outer service, not just
            // this engine's view.
            mStrokeBean = strokeBean;
        }

        public void setTimeBean(TimeBean timeBean) {
            mTimeBean = timeBean;
        }

        public void setDateBean(DateBean dateBean) {
            mDateBean = dateBean;
        }

        public void setBackgroundBean(BackgroundBean backgroundBean) {
            mBackgroundBean = backgroundBean;
        }

        /**
         * This and the following setters forward to whichever bean is current, so they act on the
         * beans loadSettings most recently installed.
         */
        public void setStrokeMargin(int margin) {
            Log.d(TAG, "setMargin margin=" + margin);
            mStrokeBean.setStrokeMargin(margin);
        }

        public void setStrokeWidth(int strokeWidth) {
            Log.d(TAG, "setStrokeWidth strokeWidth=" + strokeWidth);
            mStrokeBean.setStrokeWidth(strokeWidth);
        }

        public void setStrokeColor(int color) {
            Log.d(TAG, "setStrokeColor color=" + color);
            mStrokeBean.setStrokeColor(color);
        }

        public void setStrokeColorDimm(int color) {
            Log.d(TAG, "setStrokeColorDimm color=" +color);
            mStrokeBean.setStrokeColorDimm(color);
        }

        public void setTimeColor(int color) {
            Log.d(TAG, "setTimeColor color=" + color);
            mTimeBean.setTimeColor(color);
        }

        public void setTimeColorDimm(int color) {
            Log.d(TAG, "setTimeColorDimm color=" + color);
            mTimeBean.setTimeColorDimm(color);
        }

        public void setDateColor(int color) {
            Log.d(TAG, "setDateColor color=" + color);
            mDateBean.setDateColor(color);
        }

        public void setDateColorDimm(int color) {
            Log.d(TAG, "setDateColorDimm color=" + color);
            mDateBean.setDateColorDimm(color);
        }

        public void setBackgroundColor(int color) {
            mBackgroundBean.setBackgroundColor(color);
        }

        public void setBackgroundColorDimm(int color) {
            mBackgroundBean.setBackgroundColorDimm(color);
        }

        public void setBackgroundPicture(Bitmap bitmap) {
            mBackgroundBean.setBackgroundPicture(bitmap);
        }

        public void setTimeFontType(int bigFont) {
            Log.d(TAG, "setFontType fontType=" + bigFont);
            mTimeBean.setTimeFontType(bigFont);
        }

        public void setTimeFormat(int format) {
            Log.d(TAG, "setTimeFormat timeFormat=" + format);
            mTimeBean.setTimeFormat(format);
        }

        public void setDateFontType(int smallFont) {
            Log.d(TAG, "setFontType fontType=" + smallFont);
            mDateBean.setDateFontType(smallFont);
        }

        public void setDateFormat(int index) {
            Log.d(TAG, "setDateFormat DateFormat=" + index);
            mDateBean.setDateFormat(index);
        }

        public void setDisplaySeconds(boolean displaySeconds) {
            Log.d(TAG, "setDisplaySeconds displaySeconds=" + displaySeconds);
            mTimeBean.setDisplaySeconds(displaySeconds);
        }

        public void setBatteryPct(float pct) {
            Log.d(TAG, "setBatteryPct batteryPct=" + pct);
            // The fraction is scaled and truncated, e.g. 0.876 becomes 87.
            mBatteryPct = (int) (pct * 100);
        }

        public void setMaxSweep(float sweep) {
            Log.d(TAG, "setMaxSweep sweep=" + sweep);
            // getBatteryStatus overwrites mMaxSweep on each onDraw while the checker exists, so
            // this value lasts only until the next frame.
            mMaxSweep = sweep;
            isSet = true;
        }

        public void setDefaultTextSize(int size) {
            mDefaultTextSize = size;
        }
        public void setTime(String time) {
            mTimeString = time;
        }

        public void setSeconds(int seconds) {
            mSeconds = seconds;
        }

        public void setDate(String date) {
            mDate = date;
        }

        public void setDimmed(boolean mode) {
            isDimmed = mode;
        }

        private void drawArcs(Canvas canvas, RectF rect, boolean useCenter,
                              Paint paint) {
            // Canvas angles start at 3 o'clock; subtracting 90 starts the arc at 12 o'clock, and a
            // positive sweep runs clockwise.
            canvas.drawArc(rect, mStart - 90, mSweep, useCenter, paint);
        }

        private void drawBatteryPct(Canvas canvas) {
            Paint paint = new Paint();
            paint.setARGB(255, 255, 255, 255);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(mDefaultTextSize);

            int x = canvas.getWidth() / 2;
            // Centres the text vertically: ascent is negative, so with ascent -70 and descent 20
            // the baseline is half the height plus 25.
            int y = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
            String strBatterPct = Integer.toString(mBatteryPct);
            if (strBatterPct != null) {
                canvas.drawText(strBatterPct, x, y, paint);
            }
        }

        private void drawTime(Canvas canvas) {
            Paint paint = mTimeBean.getPaint();
            Paint paintDimm = mTimeBean.getPaintDimm();

            // Seconds follow the time paint's colour and typeface each frame but use their own
            // size set below.
            paintSecond.setColor(paint.getColor());
            paintSecond.setTextAlign(Paint.Align.CENTER);
            paintSecond.setTextSize(mTimeBean.getTextSize());
            paintSecond.setTypeface(mTimeBean.getTypeface());

            boolean displaySeconds = mTimeBean.isDisplaySeconds();
            int textSize = mTimeBean.getTextSize();
            int margin = mTimeBean.getTextMargin();
            int secondsMargin = mTimeBean.getSecondsTextMargin();

            int x = canvas.getWidth() / 2;
            // Centred vertically as in drawBatteryPct, then raised by the time bean's text margin.
            int y = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) - margin;

            if (mTimeString != null) {
                if (displaySeconds) {
                    // With seconds on, both time paints are set 8 px smaller than the bean's text
                    // size to leave room for the digits.
                    paint.setTextSize(textSize - 8);
                    paintDimm.setTextSize(textSize - 8);
                    if (!isDimmed) {
                        canvas.drawText(mTimeString, x - 12, y, paint);
                        int timeWidth = (int) paint.measureText(mTimeString);
                        // Puts the seconds' centre at the right edge of centred time text plus the
                        // seconds margin, e.g. width 320, time width 160 and margin 6 give x =
                        // 246.
                        x = (int) ((timeWidth) + (canvas.getWidth() - paint.measureText(mTimeString)) / 2) + secondsMargin;
                        // Seconds are drawn at the text size divided by 2.5, e.g. 76 gives 30.
                        paintSecond.setTextSize((int)(textSize /2.5));
                        canvas.drawText(String.format("%02d", mSeconds), x, y, paintSecond);
                    } else {
                        // In ambient mode the seconds are left out, since the display only redraws
                        // on time ticks there.
                        canvas.drawText(mTimeString, x - 12, y, paintDimm);
                    }
                } else {
                    if (!isDimmed)
                        canvas.drawText(mTimeString, x, y, paint);
                    else
                        canvas.drawText(mTimeString, x, y, paintDimm);
                }
            }
        }

        private void drawDate(Canvas canvas) {
            Paint paint = mDateBean.getPaint();
            Paint paintDimm = mDateBean.getPaintDimm();
            int margin = mDateBean.getTextMargin();

            int x = canvas.getWidth() / 2;
            // Same vertical centring as the time, but moved down by the date bean's margin so the
            // date sits below the time.
            int y = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) + margin;
            if (mDate != null) {
                if (!isDimmed)
                    canvas.drawText(mDate, x, y, paint);
                else
                    canvas.drawText(mDate, x, y, paintDimm);
            }
        }

        // Public Functions

        public void drawBackgroundPicture(Canvas canvas, boolean isDimmed) {
            Bitmap backgroundPicture = mBackgroundBean.getBackgroundPicture();

            // The whole bitmap is stretched to the full canvas; bitmap filtering smooths the
            // scaling.
            Rect srcRect = new Rect(0, 0, backgroundPicture.getWidth(), backgroundPicture.getHeight());
            Rect dstRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            Paint paint = new Paint();
            paint.setFilterBitmap(true);

            if (backgroundPicture != null) {
                if (!isDimmed)
                    canvas.drawBitmap(backgroundPicture, srcRect, dstRect, paint);
                else
                    canvas.drawBitmap(doGreyscale(backgroundPicture), srcRect, dstRect, paint);
            }
        }

        public Bitmap doGreyscale(Bitmap src) {
            int width, height, A, R, G, B;
            width = src.getWidth();
            height = src.getHeight();

            // The result keeps the source's size and config so the same source rectangle applies
            // to it.
            final Bitmap resultBitmap = Bitmap.createBitmap(width, height, src.getConfig());

            for (int x = 0; x < width; ++x) {
                for (int y = 0; y < height; ++y) {
                    int pixel = src.getPixel(x, y);
                    A = Color.alpha(pixel);
                    R = Color.red(pixel);
                    G = Color.green(pixel);
                    B = Color.blue(pixel);
                    // Weighted luma with alpha kept, e.g. pure red 255,0,0 becomes 0.299 * 255,
                    // truncated to 76 for all three channels.
                    R = G = B = (int) (0.299 * R + 0.587 * G + 0.114 * B);

                    resultBitmap.setPixel(x, y, Color.argb(A, R, G, B));
                }
            }
            return resultBitmap;
        }


        public void setupUI(int width, int height) {

        }


        public String getCurrentTime() {
            // "h:mm" is the fallback when the bean holds neither format constant; "k:mm" gives a
            // 24-hour clock.
            String strTime = DateFormat.format("h:mm", System.currentTimeMillis()).toString();

            int timeFormat = mTimeBean.getTimeFormat();

            if (timeFormat == TIME_FORMAT_12HOUR) {
                strTime = DateFormat.format("h:mm", System.currentTimeMillis()).toString();
            } else if (timeFormat == TIME_FORMAT_24HOUR) {
                strTime = DateFormat.format("k:mm", System.currentTimeMillis()).toString();
            }
            // Also stores the string in mTimeString, which reloadReceiver relies on before
            // setupWatchFace reads that field.
            mTimeString = strTime;
            return strTime;
        }

        public int getCurrentSeconds() {
            // Only as fresh as the last setToNow on mTime, which onDraw and the receivers perform.
            return mTime.second;
        }

        public String getDate() {
            String dateFormats[] = getResources().getStringArray(R.array.date_format);
            int index = mDateBean.getDateFormat();

            // An index past the end falls back to the last pattern, e.g. with 5 patterns, index 7
            // becomes 4.
            if (index >= dateFormats.length) {
                index = dateFormats.length - 1;
            }
            String strDateFormat = dateFormats[index];
            String strDate = DateFormat.format(strDateFormat, System.currentTimeMillis()).toString();
            // Also stores the string in mDate for setupWatchFace and the next drawDate.
            mDate = strDate;

            return strDate;
        }

        public void loadBackgroundPicture() {
            Log.d(TAG, "loadBackgroundPicture");
            mBackgroundBean.loadBackgroundPicture();
        }

        public void loadSettings() {
            Log.d(TAG, "loadSettings");
            // Settings are reloaded first, then all four bean references are replaced, so the
            // setters and drawing code act on the beans from Settings.
            mSettings.loadSettings();
            mStrokeBean = mSettings.getStrokeBean();
            mTimeBean = mSettings.getTimeBean();
            mDateBean = mSettings.getDateBean();
            mBackgroundBean = mSettings.getBackgroundBean();
        }

    }
}
