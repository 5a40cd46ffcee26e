/*
 * Lets the user edit four stroke values (margin, width, color and dimm color), held in int fields
 * that mirror a Settings object and shown through two seek bars and two color buttons.
 * loadSettings copies the values out of Settings and updateLayout pushes them into the views. This
 * happens at creation and whenever an ACTION_RELOAD broadcast arrives. Seek bar moves update the
 * fields as they happen and write into Settings when the drag ends, while the two color buttons
 * share one AmbilWarnaDialog listener that uses mSelectedColor to pick which color to replace.
 * Apply and the random button save all four values and ask CommunicationManager to send them; the
 * connection is opened in onResume and dropped in onStop and onDestroy.
 */
package kr.co.lorberix.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

import yuku.ambilwarna.AmbilWarnaDialog;

public class StrokeActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener {


	final private static String TAG = "StrokeActivity";
	
	private Context mContext;

	private MainApplication mApplication;
	private CommunicationManager mCommunicationManager;
	private Settings mSettings;
	private SharedIO mSharedIO;

	private SeekBar stroke_margin_seek, stroke_width_seek;
	private TextView stroke_margin_progress, stroke_width_progress;
	private Button color, color_dimm;

	/**
	 * Start values only: the loadSettings calls in onCreate replace all four with what Settings
	 * returns before the views are filled.
	 */
	private int mStrokeMargin = 12;
	private int mStrokeWidth = 8;
	private int mColor = Color.WHITE;
	private int mColorDimm = Color.WHITE;

	private static final int SELECT_COLOR = 0;
	private static final int SELECT_COLOR_DIMM = 1;
	/**
	 * Set by onColorClick or onColorDimmClick just before the dialog opens and read by the shared
	 * listener's onOk, so one listener can serve both buttons.
	 */
	private int mSelectedColor = SELECT_COLOR;

	/**
	 * Matches only CommunicationManager.ACTION_RELOAD and serves both the one-time sticky lookup
	 * and the live receiver in onCreate.
	 */
	private static final IntentFilter intentFilter;
	static {
		intentFilter = new IntentFilter();
		intentFilter.addAction(CommunicationManager.ACTION_RELOAD);
	}

	// /////////////////////////////////////////////////////////////////////////
	// AmbilWarnaDialog.OnAmbilWarnaListener
	// /////////////////////////////////////////////////////////////////////////
	AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {

		// Shadows the activity TAG, so onOk logs and sends its analytics events under the category
		// OnAmbilWarnaListener.
		private static final String TAG = "OnAmbilWarnaListener";

		@Override
		public void onOk(AmbilWarnaDialog dialog, int color) {
			// color is the color selected by the user.
			Log.d(TAG, "onOk color=" + color);
			Tracker t = ((MainApplication) getApplication())
					.getTracker(MainApplication.TrackerName.APP_TRACKER);
			// Any other value of mSelectedColor leaves both colors untouched but still refreshes
			// the views.
			switch (mSelectedColor) {
			case SELECT_COLOR:
				mColor = color;
				// onOk only sets the value in mSettings; it never calls saveStrokeSettings or
				// sends anything, which happen in saveSettings and the Apply or random handlers.
				mSettings.setStrokeColor(mColor);
				t.send(new HitBuilders.EventBuilder()
						.setCategory(TAG)
						.setAction("onOk")
						.setLabel("Stroke Color")
						.setValue(color)
						.build());

				break;
			case SELECT_COLOR_DIMM:
				mColorDimm = color;
				mSettings.setStrokeColorDimm(mColorDimm);
				t.send(new HitBuilders.EventBuilder()
						.setCategory(TAG)
						.setAction("onOk")
						.setLabel("Stroke Dimm Color")
						.setValue(color)
						.build());
				break;
			default:
				break;
			}
			// Repaints the button text so the newly picked color shows at once.
			updateLayout();
		}

		@Override
		public void onCancel(AmbilWarnaDialog dialog) {
			// cancel was selected by the user
		}

	};

	// /////////////////////////////////////////////////////////////////////////
	// BroadcastReceiver
	// /////////////////////////////////////////////////////////////////////////
	public BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			Log.d(TAG, "reloadReceiver();");

			// The received intent is ignored; any reload just re-reads all four values from
			// Settings and refreshes the views.
			loadSettings();
		}
	};

	// /////////////////////////////////////////////////////////////////////////
	// Overrides Activity
	// /////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");

		setContentView(R.layout.activity_stroke);

		mContext = this;
		mApplication = (MainApplication) getApplication();
		mCommunicationManager = mApplication.getCommunicationManager();
		
		mSettings = new Settings(this);
		
        // With a null receiver this returns the last sticky intent matching the filter, or null,
        // and registers nothing. Handing it to onReceive amounts to an early loadSettings call. No
        // view is looked up yet, so updateLayout finds stroke_margin_seek null, logs an error and
        // skips the rest.
        Intent i = registerReceiver(null, intentFilter);
        reloadReceiver.onReceive(this, i);

		// Stays registered until onDestroy, so reload broadcasts are also handled while the
		// activity is stopped.
		registerReceiver(reloadReceiver, intentFilter);

		stroke_margin_seek = (SeekBar) findViewById(R.id.stroke_margin_seek);
		// The activity itself is the listener for both seek bars, so onProgressChanged and
		// onStopTrackingTouch branch on the view id.
		stroke_margin_seek.setOnSeekBarChangeListener(this);
		stroke_margin_progress = (TextView) findViewById(R.id.stroke_margin_progress);
		stroke_width_seek = (SeekBar) findViewById(R.id.stroke_width_seek);
		stroke_width_seek.setOnSeekBarChangeListener(this);
		stroke_width_progress = (TextView) findViewById(R.id.stroke_width_progress);
		color = (Button) findViewById(R.id.color);
		color_dimm = (Button) findViewById(R.id.color_dimm);

		// Second load, now that every view has been found, so updateLayout can set the seek bars
		// and button colors.
		loadSettings();

		// Get tracker.
        Tracker t = ((MainApplication) getApplication()).getTracker(
                MainApplication.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName("StrokeActivity");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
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
		// Drops the device link each time the activity stops; onResume reconnects, so the two must
		// stay paired.
		mCommunicationManager.disconnect();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Reconnects on every resume, passing REQ_STROKE_SETTING.
		mCommunicationManager.connectEx(CommunicationManager.REQ_STROKE_SETTING);

	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");

		// Pairs with the registerReceiver in onCreate. The disconnect below repeats the one
		// already made in onStop.
		unregisterReceiver(reloadReceiver);
		mCommunicationManager.disconnect();

		super.onDestroy();
	}

	// /////////////////////////////////////////////////////////////////////////
	// SeekBar.OnSeekBarChangeListener
	// /////////////////////////////////////////////////////////////////////////
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
		Log.d(TAG,
				"onProgressChanged seekBar: " + seekBar.getId()
						+ ", progress: " + progress + ", fromTouch: "
						+ fromTouch);
		String strProg;
		// This also fires with fromTouch false when updateLayout calls setProgress, and the field
		// then takes back the progress the seek bar keeps.
		switch (seekBar.getId()) {
		case R.id.stroke_margin_seek:
			mStrokeMargin = progress;
			strProg = Integer.toString(mStrokeMargin);
			stroke_margin_progress.setText(strProg);
			break;
		case R.id.stroke_width_seek:
			mStrokeWidth = progress;
			strProg = Integer.toString(mStrokeWidth);
			stroke_width_progress.setText(strProg);
			break;
		default:
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.d(TAG, "onStartTrackingTouch");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.d(TAG, "onStopTrackingTouch");
		Tracker t = ((MainApplication) getApplication()).getTracker(
                MainApplication.TrackerName.APP_TRACKER);
		switch (seekBar.getId()) {
		case R.id.stroke_margin_seek:
			// The value goes into mSettings only when the drag ends, not on every tick, and
			// saveStrokeSettings is not called here.
			mSettings.setStrokeMargin(mStrokeMargin);
			t.send(new HitBuilders.EventBuilder()
					.setCategory(TAG)
					.setAction("onStopTrackingTouch")
					.setLabel("Stroke Margin")
					.setValue(mStrokeMargin)
					.build());
			break;
		case R.id.stroke_width_seek:
			mSettings.setStrokeWidth(mStrokeWidth);
			t.send(new HitBuilders.EventBuilder()
					.setCategory(TAG)
					.setAction("onStopTrackingTouch")
					.setLabel("Stroke Width")
					.setValue(mStrokeWidth)
					.build());
			break;
		default:
			break;
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// For Events
	// /////////////////////////////////////////////////////////////////////////
	public void onColorClick(View view) {
		Log.d(TAG, "onColorClick");
		
		// Must be set before the dialog opens, because onOk reads it to route the picked color.
		mSelectedColor = SELECT_COLOR;
		
		// The dialog opens on the current stroke color.
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(mContext, mColor,
				listener);
		dialog.show();
		
		Tracker t = ((MainApplication) getApplication()).getTracker(
                MainApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
                .setCategory(TAG)
                .setAction("onColorClick")
                .setLabel("Color")
                .build());
	}

	public void onColorDimmClick(View view) {
		Log.d(TAG, "onColorDimmClick");
		
		mSelectedColor = SELECT_COLOR_DIMM;
		
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(mContext, mColorDimm,
				listener);
		dialog.show();
		
		Tracker t = ((MainApplication) getApplication()).getTracker(
                MainApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
                .setCategory(TAG)
                .setAction("onColorDimmClick")
                .setLabel("Dimm Color")
                .build());
	}

	public void onIamFeelingLuckClick(View view) {
		Log.d(TAG, "onIamFeelingLuckClick");
		
		Random rand = new Random();
		// Ranges: margin 0 to 99, width 0 to 16, each color channel 0 to 254. Color.rgb packs the
		// channels with full alpha, so r=10, g=20, b=30 gives 0xFF0A141E.
		mStrokeMargin = rand.nextInt(100);
		mStrokeWidth = rand.nextInt(17);
		int r = rand.nextInt(255);
		int g = rand.nextInt(255);
		int b = rand.nextInt(255);
		mColor = Color.rgb(r, g, b);
		r = rand.nextInt(255);
		g = rand.nextInt(255);
		b = rand.nextInt(255);
		mColorDimm = Color.rgb(r, g, b);
		// saveSettings stores the new values and refreshes the views before the send is requested.
		saveSettings();
		mCommunicationManager.sendApplyStrokeSettingToDevice();
		
		Tracker t = ((MainApplication) getApplication()).getTracker(
                MainApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
                .setCategory(TAG)
                .setAction("onIamFeelingLuckClick")
                .setLabel("I'm Feeling Lucky")
                .build());
	}

	public void onApplyClick(View view) {
		Log.d(TAG, "onApplyClick");
		
		// Writes all four current fields to Settings at once and refreshes the views, then
		// requests the send.
		saveSettings();
		mCommunicationManager.sendApplyStrokeSettingToDevice();
		
		Tracker t = ((MainApplication) getApplication()).getTracker(
                MainApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
                .setCategory(TAG)
                .setAction("onApplyClick")
                .setLabel("Apply")
                .build());
	}

	// /////////////////////////////////////////////////////////////////////////
	// Settings
	// /////////////////////////////////////////////////////////////////////////
	public void updateLayout() {
		Log.d(TAG, "updateLayout");

		// Each view is set only if it and every view checked before it are non-null. A null
		// stroke_margin_seek, as in the first load in onCreate, skips everything. The progress
		// TextViews are never checked.
		if (stroke_margin_seek == null) {
			Log.e(TAG, "stroke_margin_seek is null");
		} else {
			stroke_margin_seek.setProgress(mStrokeMargin);
			String strProg = Integer.toString(mStrokeMargin);
			stroke_margin_progress.setText(strProg);

			if (stroke_width_seek == null) {
				Log.e(TAG, "stroke_width_seek is null");
			} else {
				stroke_width_seek.setProgress(mStrokeWidth);
				strProg = Integer.toString(mStrokeWidth);
				stroke_width_progress.setText(strProg);

				if (color == null) {
					Log.e(TAG, "color is null");
				} else {
					// Each button shows its color through its text color.
					color.setTextColor(mColor);

					if (color_dimm == null) {
						Log.e(TAG, "color_dimm is null");
					} else {
						color_dimm.setTextColor(mColorDimm);
					}
				}
			}
		}
	}

	public void saveSettings() {
		Log.d(TAG, "saveSettings");
		
		mSettings.setStrokeMargin(mStrokeMargin);
		mSettings.setStrokeWidth(mStrokeWidth);
		mSettings.setStrokeColor(mColor);
		mSettings.setStrokeColorDimm(mColorDimm);
		// The four setters fill mSettings first, and saveStrokeSettings then runs once for all of
		// them.
		mSettings.saveStrokeSettings();
		
		updateLayout();
	}

	public void loadSettings() {
		Log.d(TAG, "loadSettings");
		
		// loadStrokeSettings runs first so the four getters below return what it loaded.
		mSettings.loadStrokeSettings();
		
		mStrokeMargin = mSettings.getStrokeMargin();
		mStrokeWidth = mSettings.getStrokeWidth();
		mColor = mSettings.getStrokeColor();
		mColorDimm = mSettings.getStrokeColorDimm();
		
		updateLayout();
	}

}
