/*
 * Holds process-wide state for the app: one CommunicationManager created at startup and released
 * on terminate, a lazily built cache of analytics trackers, an in-memory premium flag, and random
 * lock choices for the four customisation pages. The lock values are drawn once in onCreate and
 * stay fixed for the life of the process; getLockButton reads them back. Activities reach all of
 * it by casting getApplication().
 */
package kr.co.lorberix.battery;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Random;

/**
 *
 * Main Apllication class
 *
 */
public class MainApplication extends Application {

    private static final String TAG = "MainApplication";

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    public static int GENERAL_TRACKER = 0;

    private boolean mIsPremium = false;

    private CommunicationManager mCommunicationManager;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public MainApplication() {
        Log.d(TAG, "MainApplication");
    }

    //Lock icon
    public static final int LOCK_STROKE = 0;
    public static final int LOCK_TIME = 1;
    public static final int LOCK_DATE = 2;
    public static final int LOCK_BACKGROUND = 3;

    Random rand = new Random();

    int mLockButton = 0;

    int mLockStroke = 0;
    int mLockTime = 0;
    int mLockDate = 0;
    int mLockBackground = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Uses the application context so the manager is not tied to any one activity.
        mCommunicationManager = new CommunicationManager(getApplicationContext());
        // nextInt bounds are exclusive, so mLockButton, stroke and date fall in 0..3, time in 0..4
        // and background in 0..2.
        mLockButton = rand.nextInt(4);
        mLockStroke = rand.nextInt(4);
        mLockTime = rand.nextInt(5);
        mLockDate = rand.nextInt(4);
        mLockBackground = rand.nextInt(3);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(TAG, "onTerminate");
        mCommunicationManager.release();
    }

    /**
     * Synchronized so two callers asking for the same missing tracker cannot both create one. The
     * first call creates and caches the tracker, and later calls return the cached instance.
     * APP_TRACKER uses the property id, GLOBAL_TRACKER uses its XML config, and any other name
     * falls through to the ecommerce XML.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(com.google.android.gms.analytics.Logger.LogLevel.VERBOSE);
            Tracker t;

            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(PROPERTY_ID);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }

            t.enableAdvertisingIdCollection(true);//Enable Advertising Features

            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    public CommunicationManager getCommunicationManager(){
        Log.d(TAG, "getCommunicationManager");
        return mCommunicationManager;
    }

    public int getLockButton() {
        return mLockButton;
    }

    /**
     * Maps one of the LOCK_ constants to its random value. Any other kind returns 0, which looks
     * the same as a drawn 0.
     */
    public int getLockButton(int kind) {
        Log.d(TAG, "getLockButton");
        int ret = 0;
        switch(kind){
            case LOCK_STROKE:
                ret = mLockStroke;
                break;
            case LOCK_TIME:
                ret = mLockTime;
                break;
            case LOCK_DATE:
                ret = mLockDate;
                break;
            case LOCK_BACKGROUND:
                ret = mLockBackground;
                break;
        }
        return ret;
    }

    /**
     * The flag lives only in this field, so it resets to false whenever the process restarts.
     */
    public void setPremium(boolean isPremium) {
        mIsPremium = isPremium;
    }

    public boolean isPremium() {
        return mIsPremium;
    }
}
