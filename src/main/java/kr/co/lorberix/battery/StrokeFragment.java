/*
 * The same stroke editor as a support Fragment: it inflates activity_stroke, attaches its own
 * listeners to two seek bars and four buttons, and keeps margin, width, color and dimm color in
 * fields mirrored from a Settings object. onCreateView builds mSettings, loads the values,
 * registers an ACTION_RELOAD receiver on the host activity and calls connect; onResume then asks
 * the device for its stroke settings. The color buttons open an AmbilWarnaDialog routed through
 * mSelectedColor, seek bar drags store their value in Settings on release, and Apply or the random
 * button save everything and request a send. updateLayout pushes the fields into the views and
 * ends by calling the hook updateLayoutEx.
 */
package kr.co.lorberix.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

import yuku.ambilwarna.AmbilWarnaDialog;

public class StrokeFragment extends Fragment {

	final private static String TAG = "StrokeFragment";

	private MainApplication mApplication;
	private CommunicationManager mCommunicationManager;
	/**
	 * Created in onCreateView, so the listeners, the receiver and every handler that touches
	 * mSettings rely on onCreateView having already run.
	 */
	private Settings mSettings;

	private SeekBar stroke_margin_seek, stroke_width_seek;
	private TextView stroke_margin_progress, stroke_width_progress;
	private Button color, color_dimm, feeling_lucky, apply;

	/**
	 * Start values only: loadSettings in onCreateView replaces all four before the views are
	 * filled.
	 */
	private int mStrokeMargin = 12;
	private int mStrokeWidth = 8;
	private int mColor = Color.WHITE;
	private int mColorDimm = Color.WHITE;

	private static final int SELECT_COLOR = 0;
	private static final int SELECT_COLOR_DIMM = 1;
	/**
	 * Written by the two color click handlers just before the dialog opens and read by onOk to
	 * choose which color field gets the pick.
	 */
	private int mSelectedColor = SELECT_COLOR;

	private static final IntentFilter intentFilter;
	static {
		intentFilter = new IntentFilter();
		intentFilter.addAction(CommunicationManager.ACTION_RELOAD);
	}

	// /////////////////////////////////////////////////////////////////////////
	// AmbilWarnaDialog.OnAmbilWarnaListener
	// /////////////////////////////////////////////////////////////////////////
	AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {

		// Shadows the fragment TAG, so onOk events carry the category OnAmbilWarnaListener.
		private static final String TAG = "OnAmbilWarnaListener";

		@Override
		public void onOk(AmbilWarnaDialog dialog, int color) {
			// color is the color selected by the user.
			Log.d(TAG, "onOk color=" + color);
			// Reaches the application through getActivity(), so this needs the fragment to still
			// be attached.
			Tracker t = ((MainApplication) getActivity().getApplication())
					.getTracker(MainApplication.TrackerName.APP_TRACKER);

			switch (mSelectedColor) {
			case SELECT_COLOR:
				mColor = color;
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

			// Repaints the button text in the new color; mSettings was updated above, but nothing
			// is saved or sent here.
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

			// The intent is ignored; a reload re-reads all four values from Settings and refreshes
			// the views.
			loadSettings();
		}
	};

	/**
	 * The framework re-creates fragments through this public no-argument constructor; it only
	 * logs.
	 */
	public StrokeFragment() {
		Log.d(TAG, TAG);
	}

	// /////////////////////////////////////////////////////////////////////////
	// Overrides Fragment
	// /////////////////////////////////////////////////////////////////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		View rootView = inflater.inflate(R.layout.activity_stroke, container,
				false);

		// These references are taken here rather than in onCreate, so they are set again each time
		// the view is created.
		mApplication = (MainApplication) getActivity().getApplication();
		mCommunicationManager = mApplication.getCommunicationManager();

		mSettings = new Settings(getActivity());

		// A null receiver returns the matching sticky intent or null without registering anything,
		// so this acts as an early loadSettings. No view is found yet, so updateLayout logs that
		// stroke_margin_seek is null and skips the rest.
		Intent i = getActivity().registerReceiver(null, intentFilter);
        reloadReceiver.onReceive(getActivity(), i);

		// Registered on the host activity and unregistered from it in onDestroy.
		getActivity().registerReceiver(reloadReceiver, intentFilter);

		stroke_margin_seek = (SeekBar) rootView
				.findViewById(R.id.stroke_margin_seek);
		stroke_margin_seek
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						Log.d(TAG, "onProgressChanged seekBar: "
								+ seekBar.getId() + ", progress: " + progress
								+ ", fromUser: " + fromUser);

						// Also fires when updateLayout calls setProgress, so the field takes back
						// whatever progress the seek bar keeps.
						mStrokeMargin = progress;
						String strProg = Integer.toString(mStrokeMargin);
						stroke_margin_progress.setText(strProg);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Stores the margin only when the drag ends. saveStrokeSettings is not
						// called and no analytics event is sent.
						mSettings.setStrokeMargin(mStrokeMargin);
					}

				});
		stroke_margin_progress = (TextView) rootView
				.findViewById(R.id.stroke_margin_progress);

		stroke_width_seek = (SeekBar) rootView
				.findViewById(R.id.stroke_width_seek);
		stroke_width_seek
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						Log.d(TAG, "onProgressChanged seekBar: "
								+ seekBar.getId() + ", progress: " + progress
								+ ", fromUser: " + fromUser);

						mStrokeWidth = progress;
						String strProg = Integer.toString(mStrokeWidth);
						stroke_width_progress.setText(strProg);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Same as the margin bar: the width reaches mSettings only on release.
						mSettings.setStrokeWidth(mStrokeWidth);
					}

				});
		stroke_width_progress = (TextView) rootView
				.findViewById(R.id.stroke_width_progress);
		color = (Button) rootView.findViewById(R.id.color);
		// Each button gets a click listener in code that forwards to the matching public handler
		// below.
		color.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				onColorClick(v);
			}
		});
		color_dimm = (Button) rootView.findViewById(R.id.color_dimm);
		color_dimm.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				onColorDimmClick(v);
			}
		});
		feeling_lucky = (Button)rootView.findViewById(R.id.feeling_lucky);
		feeling_lucky.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				onIamFeelingLuckClick(v);
			}
		});
		apply = (Button) rootView.findViewById(R.id.apply);
		apply.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				onApplyClick(v);
			}
		});

		// Second load, now that all views exist, so updateLayout can fill them.
		loadSettings();
		
		// Opens the device link once the views and values are ready; onResume later sends the
		// request for the stroke settings.
		mCommunicationManager.connect();

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before onCreateView, so only the analytics screen view is sent here and no view or
		// Settings field is used.
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		// Get tracker.
		Tracker t = ((MainApplication) getActivity().getApplication())
				.getTracker(MainApplication.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName(TAG);

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
		// Analytics start and stop are reported against the host activity rather than the
		// fragment.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Asks the device for its current stroke settings on every resume.
		mCommunicationManager.sendReqestStrokeSettingToDevice();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Pairs with the registerReceiver in onCreateView and goes through the same host activity.
		getActivity().unregisterReceiver(reloadReceiver);
		super.onDestroy();
	}

	// /////////////////////////////////////////////////////////////////////////
	// For Events
	// /////////////////////////////////////////////////////////////////////////
	public void onColorClick(View view) {
		Log.d(TAG, "onColorClick");

		// Must be set before the dialog opens so onOk updates mColor.
		mSelectedColor = SELECT_COLOR;

		AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), mColor,
				listener);
		dialog.show();
		
		Tracker t = ((MainApplication) getActivity().getApplication())
				.getTracker(MainApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
				.setCategory(TAG)
				.setAction("onColorClick")
				.setLabel("Color")
				.build());
	}

	public void onColorDimmClick(View view) {
		Log.d(TAG, "onColorDimmClick");

		// Must be set before the dialog opens so onOk updates mColorDimm.
		mSelectedColor = SELECT_COLOR_DIMM;

		AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(),
				mColorDimm, listener);
		dialog.show();
		
		Tracker t = ((MainApplication) getActivity().getApplication())
				.getTracker(MainApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
				.setCategory(TAG)
				.setAction("onColorDimmClick")
				.setLabel("Dimm Color")
				.build());
	}

	public void onIamFeelingLuckClick(View view) {
		Log.d(TAG, "onIamFeelingLuckClick");

		Random rand = new Random();
		// Ranges: margin 0 to 99, width 0 to 16, color channels 0 to 254 each. Color.rgb adds full
		// alpha, so r=255 is never drawn and r=0, g=128, b=64 gives 0xFF008040.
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
		// Saving runs before the send request, so the new values are already written to mSettings
		// and shown in the views.
		saveSettings();
		mCommunicationManager.sendApplyStrokeSettingToDevice();
		
		Tracker t = ((MainApplication) getActivity().getApplication())
				.getTracker(MainApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
				.setCategory(TAG)
				.setAction("onIamFeelingLuckClick")
				.setLabel("I'm Feeling Lucky")
				.build());

	}

	public void onApplyClick(View view) {
		Log.d(TAG, "onApplyClick");

		// Writes all four fields to Settings and refreshes the views, then requests the send.
		saveSettings();
		mCommunicationManager.sendApplyStrokeSettingToDevice();

		Tracker t = ((MainApplication) getActivity().getApplication())
				.getTracker(MainApplication.TrackerName.APP_TRACKER);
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

		// Each view is set only when it and the ones checked before it are non-null. A null first
		// seek bar, as in the early load in onCreateView, skips everything, including
		// updateLayoutEx.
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
					color.setTextColor(mColor);

					if (color_dimm == null) {
						Log.e(TAG, "color_dimm is null");
					} else {
						color_dimm.setTextColor(mColorDimm);

						// Reached only when all four checked views are non-null.
						updateLayoutEx();
					}
				}
			}
		}
	}

	/**
	 * Only logs. Its one caller is the end of updateLayout.
	 */
	public void updateLayoutEx() {
		Log.d(TAG, "updateLayoutEx");
	}

	public void saveSettings() {
		Log.d(TAG, "saveSettings");

		mSettings.setStrokeMargin(mStrokeMargin);
		mSettings.setStrokeWidth(mStrokeWidth);
		mSettings.setStrokeColor(mColor);
		mSettings.setStrokeColorDimm(mColorDimm);
		// The setters fill mSettings, then one saveStrokeSettings call stores them; updateLayout
		// then refreshes the views.
		mSettings.saveStrokeSettings();

		updateLayout();
	}

	public void loadSettings() {
		Log.d(TAG, "loadSettings");

		// loadStrokeSettings runs before the getters so they return what it loaded.
		mSettings.loadStrokeSettings();

		mStrokeMargin = mSettings.getStrokeMargin();
		mStrokeWidth = mSettings.getStrokeWidth();
		mColor = mSettings.getStrokeColor();
		mColorDimm = mSettings.getStrokeColorDimm();

		updateLayout();
	}

}
