/*
 * Lets the user choose the font, date format, normal colour and dimmed colour of a date display,
 * keeps them in Settings and has the application's CommunicationManager send them out. The four
 * values live in fields: loadSettings fills them from Settings, saveSettings writes them back, and
 * updateLayout mirrors them onto two spinners and two colour buttons. Spinner listeners and one
 * colour-dialog listener change the fields, while the apply and random handlers save the fields
 * and then ask the manager to send the date setting. A reload broadcast, including one already
 * sticky at creation, makes the screen re-read Settings, and most user actions are reported to an
 * analytics tracker.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

import yuku.ambilwarna.AmbilWarnaDialog;

public class DateActivity extends Activity {
	
	private static final String TAG = "DateActivity";

	/**
	 * Values for mSelectedColor; the single dialog listener reads it to decide which of the two
	 * colour fields a chosen colour belongs to.
	 */
	private static final int SELECT_COLOR = 0;
	private static final int SELECT_COLOR_DIMM = 1;

	private MainApplication mApplication;
	private CommunicationManager mCommunicationManager;
	
	private Context mContext;

	private Settings mSettings;
		
	private Spinner spinner_font;
	private Spinner spinner_date;
	
	private Button color;
	private Button color_dimm;
	
	/**
	 * Starting values only; onCreate calls loadSettings, which replaces all four with what
	 * Settings holds before the user can act.
	 */
	private int mDateFontType = 9;
	private int mDateFormat = 0;
	private int mColor = Color.WHITE;
	private int mColorDimm = Color.WHITE;
	private int mSelectedColor = SELECT_COLOR;
	
	/**
	 * Built once for the class; the sticky read and the receiver registration in onCreate both use
	 * it, so both match the same single action.
	 */
	private final static IntentFilter intentFilter;
	static {
		intentFilter = new IntentFilter();
		intentFilter.addAction(CommunicationManager.ACTION_RELOAD);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");
		
		setContentView(R.layout.activity_date);
		
		mContext = this;
		
		mApplication = (MainApplication)getApplication();
		mCommunicationManager = mApplication.getCommunicationManager();
		
		// A new Settings per activity; the fields below are copied to and from it by loadSettings
		// and saveSettings rather than bound to it.
		mSettings = new Settings(this);
		
		// to get the sticky broadcast Intent.
		reloadReceiver.onReceive(this, registerReceiver(null, intentFilter));
		// The line above calls registerReceiver with a null receiver only to fetch the last sticky
		// reload intent, and hands it to onReceive. Because onReceive ignores the intent,
		// loadSettings runs here whether or not one existed. The views are not looked up yet, so
		// updateLayout logs that spinner_font is null and returns early. Registering afterwards
		// catches later reloads until onDestroy unregisters.
		registerReceiver(reloadReceiver, intentFilter);
		
		spinner_font = (Spinner)findViewById(R.id.spinner_font);
		spinner_date = (Spinner)findViewById(R.id.spinner_date);
		color = (Button)findViewById(R.id.color);
		color_dimm = (Button)findViewById(R.id.color_dimm);
		
		/*
		 * Create an ArrayAdapter using the string array and a default spinner
		 * layout
		 */
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		        R.array.fonts, android.R.layout.simple_spinner_item);
		
		/*
		 * Specify the layout to use when the list of choices appears
		 */
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		//set the adapter to the previously created one.
		spinner_font.setAdapter(adapter);
		spinner_font.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
		            View view, int pos, long id) {
				String[] items = getResources().getStringArray(R.array.fonts);
				// The spinner position is stored unchanged, so the font type is an index into
				// R.array.fonts that updateLayout passes back to setSelection.
				mDateFontType = pos;
				Log.d(TAG, "onItemSelected item=" + items[pos]);
				
				Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
				 
				t.send(new HitBuilders.EventBuilder()
				    .setCategory(TAG)
				    .setAction("onItemSelected")
				    .setLabel("Typeface: " + items[pos])
				    .build());
		    }

		    public void onNothingSelected(AdapterView<?> parent) {
		      // Do nothing.
		    }
		});
		
		/*
		 * Create an ArrayAdapter using the string array and a default spinner
		 * layout
		 */
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
		        R.array.date_format, android.R.layout.simple_spinner_item);
		
		/*
		 * Specify the layout to use when the list of choices appears
		 */
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		//set the adapter to the previously created one.
		spinner_date.setAdapter(adapter2);
		spinner_date.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
		            View view, int pos, long id) {
				String[] items = getResources().getStringArray(R.array.date_format);
				// Same index scheme as the font spinner, here against R.array.date_format.
				mDateFormat = pos;
				Log.d(TAG, "onItemSelected item=" + items[pos]);
				
				Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
				 
				t.send(new HitBuilders.EventBuilder()
				    .setCategory(TAG)
				    .setAction("onItemSelected")
				    .setLabel("Date Format: " + items[pos])
				    .build());
		    }

		    public void onNothingSelected(AdapterView<?> parent) {
		      // Do nothing.
		    }
		});
		
		// Runs after the views, adapters and listeners are set up, so updateLayout finds all four
		// widgets and selects the stored positions.
		loadSettings();
		
        Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
		// Set screen name. 
        t.setScreenName(TAG);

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
		// Pairs with connectEx in onResume, so each return to the foreground reconnects; onDestroy
		// disconnects as well.
		mCommunicationManager.disconnect();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
 
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Reconnects on every resume, since onStop disconnects, passing REQ_DATE_SETTING as the
		// request code.
		mCommunicationManager.connectEx(CommunicationManager.REQ_DATE_SETTING);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Removes the receiver registered in onCreate before the manager is disconnected.
		unregisterReceiver(reloadReceiver);
		mCommunicationManager.disconnect();
		super.onDestroy();
	}

	public void onColorClick(View view) {
		Log.d(TAG, "onColorClick");
		// Must be set before the dialog opens, because the shared listener's onOk routes the
		// chosen colour by this field.
		mSelectedColor = SELECT_COLOR;
		// The dialog starts from the current colour; cancelling changes nothing because onCancel
		// is empty.
		new AmbilWarnaDialog(mContext, mColor, listener).show();

        Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(TAG)
                .setAction("onColorClick")
                .setLabel("Color")
                .build());
    }

	public void onColorDimmClick(View view) {
		Log.d(TAG, "onColorDimmClick");
		mSelectedColor = SELECT_COLOR_DIMM;
		new AmbilWarnaDialog(mContext, mColorDimm, listener).show();

        Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(TAG)
                .setAction("onColorDimmClick")
                .setLabel("Dimm Color")
                .build());
    }

	public void onIamFeelingLuckClick(View view) {
		Log.d(TAG, "onIamFeelingLuckClick");
		Random rand = new Random();
		// Font and format become random positions 0..11 and 0..4; updateLayout later passes them
		// to setSelection, so each array must hold that many items.
		mDateFontType = rand.nextInt(12);
		mDateFormat = rand.nextInt(5);

		// nextInt(255) yields 0..254 per channel and Color.rgb makes the colour opaque; for
		// example r=16, g=32, b=48 gives 0xFF102030.
		int r = rand.nextInt(255);
		int g = rand.nextInt(255);
		int b = rand.nextInt(255);

		mColor = Color.rgb(r, g, b);

		r = rand.nextInt(255);
		g = rand.nextInt(255);
		b = rand.nextInt(255);

		mColorDimm = Color.rgb(r, g, b);
		
		// Saving first both stores the random values and refreshes the widgets to show them,
		// before the manager is asked to send.
		saveSettings();
		mCommunicationManager.sendApplyDateSettingToDevice();

        Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(TAG)
                .setAction("onIamFeelingLuckClick")
                .setLabel("I'm Feeling Lucky")
                .build());

    }

	public void onApplyClick(View view) {
		Log.d(TAG, "onApplyClick");
		// Stores whatever the spinners and colour dialogs last put in the fields, then asks the
		// manager to send the date setting.
		saveSettings();
		mCommunicationManager.sendApplyDateSettingToDevice();

        Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

        t.send(new HitBuilders.EventBuilder()
                .setCategory(TAG)
                .setAction("onApplyClick")
                .setLabel("Apply")
                .build());

    }

	// Implementation of AmbilWarnaDialog.OnAmbilWarnaListener interface. 
	AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
		
		// Shadows the outer TAG, so this listener's log lines and analytics category read
		// OnAmbilWarnaListener.
		private static final String TAG = "OnAmbilWarnaListener";

		// Override on dialog's OK button clicked.
		@Override
		public void onOk(AmbilWarnaDialog dialog, int color) {
			Log.d(TAG, "onOk color=" + color);
			
			Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
			 
			// The ARGB int is widened to long for setValue, so opaque colours go out negative;
			// white, for example, is sent as -1.
			switch (mSelectedColor) {
			case SELECT_COLOR:
				mColor = color;
				// The colour is only staged on mSettings here; saveDateSettings runs when
				// saveSettings is next called.
				mSettings.setDateColor(mColor);
				// Add a hit to tracker when the user selects a new color.
				t.send(new HitBuilders.EventBuilder()
					.setCategory(TAG)
					.setAction("onOk")
					.setLabel("Stroke Color")
					.setValue(mColor)
					.build()); 
				break;
			case SELECT_COLOR_DIMM:
				mColorDimm = color;
				mSettings.setDateColorDimm(mColorDimm);
				t.send(new HitBuilders.EventBuilder()
				.setCategory(TAG)
				.setAction("onOk")
				.setLabel("Stroke Dimm Color")
				.setValue(mColorDimm)
				.build());
				break;
			}
			// Repaints the colour buttons' text so the new colour shows at once.
			updateLayout();
		}

		// Override on dialog's Cancel button clicked.
		@Override
		public void onCancel(AmbilWarnaDialog dialog) {
		}
	};
	
	/**
	 * Each guard returns early, so one null widget also skips every widget after it; this happens
	 * on the sticky reload in onCreate, before the views are found.
	 */
	public void updateLayout() {
		Log.d(TAG, "updateLayout");

		if (spinner_font == null) {
			Log.e(TAG, "spinner_font is null");
			return;
		}
		spinner_font.setSelection(mDateFontType);

		if (spinner_date == null) {
			Log.e(TAG, "spinner_date is null");
			return;
		}
		spinner_date.setSelection(mDateFormat);

		if (color == null) {
			Log.e(TAG, "color is null");
			return;
		}
		color.setTextColor(mColor);

		if (color_dimm == null) {
			Log.e(TAG, "color_dimm is null");
			return;
		}
		color_dimm.setTextColor(mColorDimm);
	}
	
	/**
	 * Copies all four fields into mSettings before one saveDateSettings call, then refreshes the
	 * widgets.
	 */
	public void saveSettings() {
		Log.d(TAG, "saveSettings");
		mSettings.setDateFontType(mDateFontType);
		mSettings.setDateFormat(mDateFormat);
		mSettings.setDateColor(mColor);
		mSettings.setDateColorDimm(mColorDimm);
		mSettings.saveDateSettings();
		updateLayout();
	}

	/**
	 * Reverse of saveSettings: reads Settings into the fields, then pushes the fields onto the
	 * widgets.
	 */
	public void loadSettings() {
		Log.d(TAG, "loadSettings");
		mSettings.loadDateSettings();
		mDateFontType = mSettings.getDateFontType();
		mDateFormat = mSettings.getDateFormat();
		mColor = mSettings.getDateColor();
		mColorDimm = mSettings.getDateColorDimm();
		updateLayout();
	}
	
	/**
	 * Reloads the settings when a reload broadcast is received.
	 */
	public BroadcastReceiver reloadReceiver = new BroadcastReceiver() {

		// The intent is not inspected, so any matching broadcast, or the null passed from
		// onCreate, leads to a full reload.
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "reloadReceiver();");
			loadSettings();
		}
	};
}
