/*
 * Shows the handheld's stored battery reading as an arc and the model name as text, and redraws
 * both whenever a CommunicationManager.ACTION_RELOAD broadcast arrives. onCreate wires the views
 * and Settings and fills them once from the sticky-broadcast lookup. It then registers
 * reloadReceiver, which stays registered until onDestroy. The shared CommunicationManager from
 * MainApplication is connected in onCreate and asked for a battery level on every onResume. Screen
 * views and the settings button tap are reported to the app's analytics tracker.
 */
package kr.co.lorberix.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;

public class MainActivity extends Activity {

    private static final String TAG = "MainActivity";

    private MainApplication mApplication;
    private ArcView arcView;
    private TextView text_model;

    private Settings mSettings;
    private CommunicationManager mCommunicationManager;

    private static final String DATA_REQUEST_PATH = "/data-request";
    private static final String BFA_HEADER = "BFA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mApplication = (MainApplication) getApplication();
        mCommunicationManager = mApplication.getCommunicationManager();

        mSettings = new Settings(this);

        arcView = (ArcView) findViewById(R.id.arc_view);
        text_model = (TextView) findViewById(R.id.text_model);

        // Registering a null receiver only returns the last sticky broadcast matching the filter,
        // or null if there is none. onReceive ignores its intent and reads Settings instead, so it
        // works either way.
        Intent batteryStatus = registerReceiver(null, intentFilter);
        // This must come after mSettings and both views are assigned, since onReceive dereferences
        // all three. It fills the screen before any broadcast arrives.
        reloadReceiver.onReceive(this, batteryStatus);

        registerReceiver(reloadReceiver, intentFilter);

        Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
        t.setScreenName("MainActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Each onCreate connects. The matching release happens in MainApplication.onTerminate, not
        // in this activity's onDestroy.
        mCommunicationManager.connect();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Asks for a battery level each time the activity returns to the foreground, not only when
        // it is created.
        mCommunicationManager.sendRequestBatteryLevelToDevice();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Pairs with the registration in onCreate. Unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        unregisterReceiver(reloadReceiver);
    }

    public void onStartWearableActivityClick(View view) {
        Log.d(TAG, "onStartWearableActivityClick");
        Intent intent = new Intent(this, AdvancedSettingsActivity.class);
        startActivity(intent);
        Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory("MainActivity")
                .setAction("onStartWearableActivityClick")
                .setLabel("Settings")
                .build());
        // The activity closes itself after opening the settings screen, so leaving settings does
        // not come back to this instance.
        finish();
    }

    private ResultCallback<MessageApi.SendMessageResult> getSendMessageResultCallback() {
        Log.d(TAG, "ResultCallback");
        return new ResultCallback<MessageApi.SendMessageResult>() {
            @Override
            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                if (!sendMessageResult.getStatus().isSuccess()) {
                    Log.e(TAG, "Failed to connect to Google Api Client with status " + sendMessageResult.getStatus());
                }
            }
        };
    }

    /**
     * The filter is filled in a static initializer, so it already holds ACTION_RELOAD when
     * onCreate first uses it. Every instance shares it.
     */
    static private final IntentFilter intentFilter = new IntentFilter();
    static {
        intentFilter.addAction(CommunicationManager.ACTION_RELOAD);
    }

    /**
     * The same receiver instance is both called directly in onCreate and registered for
     * broadcasts, so the first fill and every later refresh run identical code.
     */
    public BroadcastReceiver reloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "reloadReceiver();");

            mSettings.loadBatteryLevel();

            String model = mSettings.getModel();
            Log.d(TAG, "Model=" + model);

            int level = mSettings.getLevel();
            Log.d(TAG, "level=" + level);

            int scale = mSettings.getScale();
            Log.d(TAG, "scale=" + scale);

            float batteryPct = mSettings.getBatteryPct();
            Log.d(TAG, "batteryPct=" + batteryPct);

            // The arc sweep in degrees scales with the fraction. A batteryPct of 0.5 gives 180,
            // and 1.0 gives a full 360 circle.
            float maxSweep = 360.0f * batteryPct;
            Log.d(TAG, "maxSweep=" + maxSweep);

            arcView.setBatteryPct(batteryPct);
            arcView.setMaxSweep(maxSweep);
            // Requests a redraw so the new percent and sweep are painted.
            arcView.invalidate();

            text_model.setText(model);
        }
    };
}
