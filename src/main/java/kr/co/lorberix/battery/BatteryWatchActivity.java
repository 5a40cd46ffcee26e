/*
 * Runs a watch-face screen that draws the time, date and a battery arc through an ArcView,
 * refreshed by three broadcast receivers. A time receiver reformats the clock each minute or when
 * the time or zone changes, a reload receiver re-reads the Settings, and a background receiver
 * swaps the picture. Each path copies values into fields, pushes them into the view with
 * setupWatchFace, then redraws with updateLayout. When seconds are shown, a background
 * CountDownRunner posts a seconds update to the UI thread once a second until it is interrupted or
 * the activity is destroyed.
 */
package kr.co.lorberix.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.Date;

public class BatteryWatchActivity extends Activity {
    private static final String TAG = "BatteryWatchActivity";
    /**
     * Compared against the format value read from Settings; any other value leaves getCurrentTime
     * on its h:mm default.
     */
    private static final int TIME_FORMAT_12HOUR = 0; //h:mm
    private static final int TIME_FORMAT_24HOUR = 1; //k:mm

    /**
     * Custom actions: the reload and background receivers listen for these to re-read settings or
     * the picture.
     */
    public static final String ACTION_RELOAD = "kr.co.core.technology.action.reload";
    public static final String ACTION_BACKGROUND_PICTURE = "kr.co.core.technology.action.background";
    
    private ArcView arcView;
    private float batteryPct;
    private int level;
    private int scale;
    /**
     * Arc length in degrees, derived from batteryPct by getBatteryStatus.
     */
    float maxSweep;
    private String mTime;
    private String mDate;
    private BatteryChecker batteryChecker;

    private Settings mSettings; 
    private boolean isDimmed = false;
    private MainApplication   mApplication; 
    private CommunicationManager mCommunicationManager;
    private SharedIO mSharedIO;
    /**
     * Set only in onDestroy; it is the loop condition that ends CountDownRunner.
     */
    private boolean mFinished;

    /* Start Setting */
    private int mStrokeMargin = 12;
    /**
     * These defaults hold only until loadSettings copies the stored values over them.
     */
    private int mStrokeWidth = 8;
    private int mStrokeColor = Color.WHITE;
    private int mStrokeColorDimm = Color.WHITE;
    private int mTimeFontType = 9;
    private int mTimeFormat = TIME_FORMAT_12HOUR;
    private boolean mDisplaySeconds = false;
    private int mTimeColor = Color.WHITE;
    private int mTimeColorDimm = Color.WHITE;
    private int mDateFontType = 9;
    private int mDateFormat = 0;
    private int mDateColor = Color.WHITE;
    private int mDateColorDimm = Color.WHITE;
    private int mBackgroundColor = Color.BLACK;
    private int mBackgroundColorDimm = Color.BLACK;
    private Bitmap mBackgroundPicture = null;
    /* End Setting */

    private Thread mThread = null;
    /**
     * Created once in onCreate and shared by every Thread that startThread makes, so restarts
     * reuse the same runner.
     */
    private Runnable mRunnableThread = null;

    // set up the broadcast receiver
    public BroadcastReceiver timeInfoReceiver = new BroadcastReceiver() {
        // The intent is never read, so calling this with a null intent from onCreate is enough to
        // prime the time, date and view.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "timeChanged();");
            //time changed
            getCurrentTime();
            getDate();
            setupWatchFace();
            updateLayout();
        }
    };

    /**
     * A settings change can turn seconds on or off, so the ticking thread is rebuilt here as well
     * as the view.
     */
    public BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "reloadReceiver();");
            //reload
            loadSettings();
            getCurrentTime();
            getDate();
            // The runner is stopped first, so that turning seconds off stops it too.
            stopThread();
            if (mDisplaySeconds)
            {
                startThread();
            }
            setupWatchFace();
            updateLayout();
        }
    };
    
    /**
     * The picture is loaded separately from loadSettings, so a picture change does not re-read the
     * other settings.
     */
    public BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "backgroundReceiver();");
            //reload
            loadBackgroundPicture();
            setupWatchFace();
            updateLayout();
        }
    };

    private static final IntentFilter intentFilter;
    private static final IntentFilter reloadFilter;
    private static final IntentFilter backgroundFilter;
    
    static {
        // ACTION_TIME_TICK arrives once a minute, which is why seconds need their own thread.
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);

        reloadFilter = new IntentFilter();
        reloadFilter.addAction(ACTION_RELOAD);
        
        backgroundFilter = new IntentFilter();
        backgroundFilter.addAction(ACTION_BACKGROUND_PICTURE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_battery_watch);
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        
        /* Start - Communication Service */
        mApplication = (MainApplication)getApplication();
        mCommunicationManager = mApplication.getCommunicationManager();
        /* End - Communication Service */
        
        mSharedIO = new SharedIO(this);
        
        mSettings = new Settings(this);
        
        //Battery Checker
        batteryChecker = new BatteryChecker(getApplicationContext());
        batteryChecker.register();
        
        //time
        getCurrentTime();
        getDate();
        // The time and date above use the default formats; the reload priming further down formats
        // them again with the loaded settings.
        loadSettings();
        // arcView stays null until the stub inflates, so setupWatchFace and updateLayout do
        // nothing before this callback sets it.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                arcView = (ArcView) findViewById(R.id.arc_view);
                setupWatchFace();
            }
        });
        // Each receiver is run once by hand so the face is filled in at once; registerReceiver
        // with a null receiver only returns the current sticky intent, if any.
        this.timeInfoReceiver.onReceive(this, registerReceiver(null, intentFilter));
        registerReceiver(this.timeInfoReceiver, intentFilter);
        this.reloadReceiver.onReceive(this, registerReceiver(null, reloadFilter));
        registerReceiver(this.reloadReceiver, reloadFilter);
        this.backgroundReceiver.onReceive(this, registerReceiver(null, backgroundFilter));
        registerReceiver(this.backgroundReceiver, backgroundFilter);
        
        mFinished = false;
        // The runner has to exist before startThread, because startThread wraps whatever
        // mRunnableThread holds at that moment.
        mRunnableThread = new CountDownRunner();
        if (mDisplaySeconds) {
            startThread();
        }
        updateLayout();
    }
    
    /**
     * Only asks the view to redraw; the values it draws must already have been pushed by
     * setupWatchFace.
     */
    public void updateLayout() {
        Log.d(TAG, "updateLayout mBackgroundPicture: "+mBackgroundPicture);
        if (arcView!=null) {
            arcView.invalidate();
        }
    }

    /**
     * The battery is read first so batteryPct and maxSweep are current when they are passed to the
     * view; the text size is fixed at 76 rather than taken from settings.
     */
    private void setupWatchFace() {
        Log.d(TAG, "setupWatchFace");
        getBatteryStatus();
        if (arcView!=null) {
            arcView.setTime(mTime);
            arcView.setSeconds(getCurrentSeconds());
            arcView.setDate(mDate);
            arcView.setDrawType(ArcView.DRAW_TIME);
            arcView.setBatteryPct(batteryPct);
            arcView.setMaxSweep(maxSweep);
            arcView.setTextSize(76);
            arcView.setStrokeMargin(mStrokeMargin);
            arcView.setStrokeWidth(mStrokeWidth);
            arcView.setStrokeColor(mStrokeColor);
            arcView.setStrokeColorDimm(mStrokeColorDimm);
            arcView.setTimeFontType(mTimeFontType);
            arcView.setTimeFormat(mTimeFormat);
            arcView.setDisplaySeconds(mDisplaySeconds);
            arcView.setTimeColor(mTimeColor);
            arcView.setTimeColorDimm(mTimeColorDimm);
            arcView.setDateFontType(mDateFontType);
            arcView.setDateFormat(mDateFormat);
            arcView.setDateColor(mDateColor);
            arcView.setDateColorDimm(mDateColorDimm);
            arcView.setBackgroundColor(mBackgroundColor);
            arcView.setBackgroundColorDimm(mBackgroundColorDimm);
            arcView.setBackgroundPicture(mBackgroundPicture);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause();");
        // On pause the face is dimmed and, with seconds on, the ticking thread is started;
        // onResume undoes both.
        isDimmed = true;
        setDimmed(isDimmed);
        if (mDisplaySeconds) {
            startThread();
        }
        updateLayout();
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume();");
        mCommunicationManager.connect();
        isDimmed = false;
        setDimmed(isDimmed);
        if (mDisplaySeconds) {
            stopThread();
        }
        updateLayout();
    }

    public void setDimmed(boolean dimmed) {
        if (arcView != null) {
            arcView.setDimmed(dimmed);
        }
    }
    
    /**
     * Each call makes a new Thread around the same runner.
     */
    public void startThread() {
        Log.d(TAG, "startThread");
        // A runner already ticking is stopped first, so only the newest is ever left to stop.
        stopThread();
        mThread = new Thread(mRunnableThread);
        mThread.start();
    }
    
    /**
     * The interrupt ends the old thread at its next sleep; an interrupt that arrives during doWork
     * stays flagged, so that next sleep throws at once.
     */
    public void stopThread() {
        Log.d(TAG, "stopThread");
        if(mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy();");
        // Receivers and the battery checker are released here; setting mFinished also stops a
        // runner that was never interrupted.
        mCommunicationManager.disconnect();
        unregisterReceiver(this.timeInfoReceiver);
        unregisterReceiver(this.reloadReceiver);
        unregisterReceiver(this.backgroundReceiver);
        batteryChecker.unregister();
        mFinished = true;
    }


    public void getBatteryStatus() {
        Log.d(TAG, "getBatteryStatus");
        if(batteryChecker != null) {
            batteryChecker.getCurrentBetteryLevel();
            level = batteryChecker.getLevel();
            scale = batteryChecker.getScale();
            batteryPct = batteryChecker.getBatteryPct();
            // For example, a batteryPct of 0.5 gives 180 degrees, half a circle.
            maxSweep = batteryPct * 360F;
        }
    }

    /**
     * Both formats take minutes as mm; 14:05 gives "2:05" with h and "14:05" with k.
     */
    public String getCurrentTime() {
        String time = DateFormat.format("h:mm", System.currentTimeMillis()).toString();
        if (mTimeFormat == TIME_FORMAT_12HOUR)
        {
            time = DateFormat.format("h:mm", System.currentTimeMillis()).toString();
        }
        else if (mTimeFormat == TIME_FORMAT_24HOUR)
        {
            time = DateFormat.format("k:mm", System.currentTimeMillis()).toString();
        }
        Log.d(TAG, "getCurrentTime time=" + time);
        mTime = time;
        return time;
    }
    
    public String getDate() {
        Log.d(TAG, "getDate");
        // An index past the end of the date_format array is clamped to the last entry, so 5
        // against a three-entry array becomes 2 and is stored back in mDateFormat.
        String[] dateFormats = getResources().getStringArray(R.array.date_format);
        if (mDateFormat >= dateFormats.length) {
            mDateFormat = dateFormats.length-1;
        }
        String date_format = dateFormats[mDateFormat];
        String date = DateFormat.format(date_format, System.currentTimeMillis()).toString();
        Log.d(TAG, "getDate="+date);
        mDate = date;
        return date;
    }
    
    /**
     * Seconds of the current minute in local time, read fresh on every call.
     */
    public int getCurrentSeconds() {
        return new Date().getSeconds();
    }
    /**
     * Settings must load the picture before getBackgroundPicture returns it.
     */
    public void loadBackgroundPicture() {
        Log.d(TAG, "loadBackgroundPicture");
        mSettings.loadBackgroundPicture();
        mBackgroundPicture = mSettings.getBackgroundPicture();
    }

    /**
     * Settings.loadSettings is called first so every getter below returns the newly stored values;
     * the background picture is not part of this load.
     */
    public void loadSettings() {
        Log.d(TAG, "loadSettings");
        
        mSettings.loadSettings();
        
        /* Generate Data */
        mStrokeMargin = mSettings.getStrokeMargin();
        mStrokeWidth = mSettings.getStrokeWidth();
        mStrokeColor = mSettings.getStrokeColor();
        mStrokeColorDimm = mSettings.getStrokeColorDimm();
        mTimeFontType = mSettings.getTimeFontType();
        mTimeFormat = mSettings.getTimeFormat();
        mDisplaySeconds = mSettings.isDisplaySeconds();
        mTimeColor = mSettings.getTimeColor();
        mTimeColorDimm = mSettings.getTimeColorDimm();
        mDateFontType = mSettings.getDateFontType();
        mDateFormat = mSettings.getDateFormat();
        mDateColor = mSettings.getDateColor();
        mDateColorDimm = mSettings.getDateColorDimm();
        mBackgroundColor = mSettings.getBackgroundColor();
        mBackgroundColorDimm = mSettings.getBackgroundColorDimm();
        /* End - Generate Data */
    }

    /**
     * The view may only be touched on the UI thread, so the update is posted there from the
     * runner; an exception during the update is caught and ignored.
     */
    public void doWork() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (arcView!=null) {
                        arcView.setSeconds(getCurrentSeconds());
                        updateLayout();
                    }
                } catch (Exception e) {
                }

            }
        });
    }
    
    /**
     * Each pass posts one update and then sleeps one second, so updates come about once a second,
     * plus any delay in posting.
     */
    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            // The loop ends when onDestroy sets mFinished or when stopThread interrupts the sleep.
            while (!mFinished) {
                try {
                    doWork();
                    Thread.sleep(1000); // Pause of 1 Second
                } catch (InterruptedException e) {
                    // stopThread() interrupts this runner
                    return;
                }
            }
        }
    }
    
}
