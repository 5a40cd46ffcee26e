/*
 * Lets the user edit how the time is drawn: a font index, a format index, a show-seconds flag, a
 * main color and a dimm color. These values live in fields. loadSettings copies them from
 * Settings, saveSettings copies them back, and updateLayout pushes them into the spinners, the
 * checkbox and the text color of the two buttons. Apply and the random button both save and then
 * ask CommunicationManager to send the time setting to the device. The device link is opened in
 * onResume with REQ_TIME_SETTING and closed in onStop and onDestroy, and a reload broadcast
 * re-reads Settings through loadSettings.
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
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

import yuku.ambilwarna.AmbilWarnaDialog;

public class TimeActivity extends Activity {
	
	private static final String TAG = "TimeActivity";

	// UI
	private Spinner spinner_font;
	private Spinner spinner_time;
	private CheckBox display_seconds;
	private Button color;
	private Button color_dimm;

	private static final int   SELECT_COLOR = 0;
	private static final int   SELECT_COLOR_DIMM = 1;
	/**
	 * These are starting values only; loadSettings in onCreate overwrites all five setting fields
	 * from Settings before the user can interact.
	 */
	private int mTimeFontType = 9;
	private int mTimeFormat = 0;
	private int mColor = Color.WHITE;
	private int mColorDimm = Color.WHITE;
	private boolean mDisplaySeconds = false;
	/**
	 * Tells the shared dialog listener which of the two color fields to write on OK; each color
	 * click handler sets it just before opening the dialog.
	 */
	private int mSelectedColor = SELECT_COLOR;
	private Context mContext;
	private MainApplication 	mApplication;
	private CommunicationManager mCommunicationManager;
	private Settings mSettings;

	/**
	 * Matches only CommunicationManager.ACTION_RELOAD and is used both for the one-off sticky
	 * query and for the live receiver registered in onCreate.
	 */
	private static final IntentFilter intentFilter;

    static {
        // Create a static IntentFilter
        intentFilter = new IntentFilter();
        intentFilter.addAction(CommunicationManager.ACTION_RELOAD); 
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.activity_time);
		
		mContext = this;
		mApplication = (MainApplication)getApplication();
		mCommunicationManager = mApplication.getCommunicationManager();
		// Settings must exist before the reload call below, because the receiver calls
		// loadSettings. That first call runs before findViewById, so updateLayout finds
		// spinner_font null, logs and returns. The later loadSettings call, made after the
		// adapters are set, is what fills the widgets. Passing a null receiver to registerReceiver
		// only returns the last matching sticky intent or null, and onReceive ignores its intent
		// anyway.
		mSettings = new Settings(this);
		
		// Reload Settings
		reloadReceiver.onReceive(this, registerReceiver(null, intentFilter));
		// Register a receiver
		registerReceiver(reloadReceiver, intentFilter);


		// Get UI
		spinner_font = (Spinner) findViewById(R.id.spinner_font);
		spinner_time = (Spinner) findViewById(R.id.spinner_time);
		display_seconds = (CheckBox) findViewById(R.id.display_seconds);
		color = (Button) findViewById(R.id.color);
		color_dimm = (Button) findViewById(R.id.color_dimm);

		// Set Spinner Adapter
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.fonts, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_font.setAdapter(adapter);        
        // The spinner position is stored directly as mTimeFontType, so the saved value is an index
        // into R.array.fonts, and updateLayout selects it back by the same index.
        spinner_font.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {          	
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The array is read here only to log the chosen name and to label the analytics
				// event.
				String[] fonts = getResources().getStringArray(R.array.fonts);
            	mTimeFontType = position;
	          	Log.d(TAG, "onItemSelected item=" + fonts[position]);
	          	
	    		// Get tracker.
	    		Tracker t = ((MainApplication)getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
	    		t.send(new HitBuilders.EventBuilder()
	    			.setCategory("TimeActivity")
		    		.setAction("onItemSelected")
		    		.setLabel("Typeface: " + fonts[position])
		    		.build());   					          	
            }

            public void onNothingSelected(AdapterView<?> parent) {
            	// Do nothing
            }
        });
        
        ArrayAdapter<CharSequence> adapter_time = ArrayAdapter.createFromResource(this, R.array.time_format, android.R.layout.simple_spinner_item);
        adapter_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_time.setAdapter(adapter_time);        
        // Same pattern for the format: the position in R.array.time_format becomes mTimeFormat.
        spinner_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {          	
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String[] timeFormats = getResources().getStringArray(R.array.time_format);
            	mTimeFormat = position;
	          	Log.d(TAG, "onItemSelected item=" + timeFormats[position]);
	          	
	    		// Get tracker.
	    		Tracker t = ((MainApplication)getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
	    		t.send(new HitBuilders.EventBuilder()
	    			.setCategory("TimeActivity")
		    		.setAction("onItemSelected")
		    		.setLabel("Time Format: " + timeFormats[position])
		    		.build());   					          	
            }

            public void onNothingSelected(AdapterView<?> parent) {
            	// Do nothing
            }
        });             
        // Load Settings
		loadSettings();
		
		// Get tracker.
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
		// Pairs with connectEx in onResume, so the device link is held from onResume to onStop and
		// reopened on the next resume.
		mCommunicationManager.disconnect();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    Log.d(TAG, "onResume");
		mCommunicationManager.connectEx(CommunicationManager.REQ_TIME_SETTING);
	}
	
	@Override
	public void onDestroy() {
		// Unregistering balances the registerReceiver call in onCreate.
		Log.d(TAG, "onDestroy");
		// Destroy receiver
		unregisterReceiver(reloadReceiver);
		mCommunicationManager.disconnect();
		super.onDestroy();
	}
	
	/**
	 * The flag changes only in memory; it reaches Settings and the device only when Apply or the
	 * random button calls saveSettings.
	 */
	public void onDisplaySecondsClick(View view) {
		Log.d(TAG, "onDisplaySecondsClick");
		// Changed checkbox states
		if (display_seconds.isChecked()) {
			mDisplaySeconds = true;
		} else {
			mDisplaySeconds = false;
		}	
		
		// Get tracker.
		Tracker t = ((MainApplication)getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
			.setCategory("TimeActivity")
    		.setAction("onDisplaySecondsClick")
    		.setLabel("Display Seconds: " + mDisplaySeconds)
    		.build());
	}
	
	// AmbilWarnaDialog 
	public void onColorClick(View view) {
		Log.d(TAG, "onColorClick");
		// Set before the dialog opens so onOk writes mColor; the dialog starts at the current
		// mColor.
		mSelectedColor = SELECT_COLOR;
		
		new AmbilWarnaDialog(mContext, mColor, listener).show();
		
		// Get tracker.
		Tracker t = ((MainApplication)getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
			.setCategory("TimeActivity")
    		.setAction("onColorClick")
    		.setLabel("Color")
    		.build());
	}

	public void onColorDimmClick(View view) {
		Log.d(TAG, "onColorDimmClick");
		// Same as the main color, but onOk writes mColorDimm and the dialog starts at the current
		// dimm color.
		mSelectedColor = SELECT_COLOR_DIMM;
		
		new AmbilWarnaDialog(mContext, mColorDimm, listener).show();	
		
		// Get tracker.
		Tracker t = ((MainApplication)getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
			.setCategory("TimeActivity")
    		.setAction("onColorDimmClick")
    		.setLabel("Dimm Color")
    		.build());
	}
	
	/**
	 * One listener serves both color buttons, and mSelectedColor picks the target field.
	 */
	AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
        private static final String TAG = "OnAmbilWarnaListener";
		
        @Override
        public void onOk(AmbilWarnaDialog dialog, int color) {
        	Log.d(TAG, "onOk color=" + color);
        	
    		// Get tracker.
    		Tracker t = ((MainApplication)getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

    		// Each branch stores the picked color in its field and in mSettings through the
    		// setter. Nothing is sent to the device here; that happens on Apply.
    		switch (mSelectedColor) {    		
	    		case SELECT_COLOR:
	    			mColor = color;
	    			mSettings.setTimeColor(mColor);
	    			
		    		t.send(new HitBuilders.EventBuilder()
		    			.setCategory("OnAmbilWarnaListener")
			    		.setAction("onOk")
			    		.setLabel("Stroke Color")
			    		.setValue(color)
			    		.build());	    			
	    			break;
	    			
	    		case SELECT_COLOR_DIMM:
	    			mColorDimm = color;
	    			mSettings.setTimeColorDimm(mColorDimm);
	    							
		    		t.send(new HitBuilders.EventBuilder()
		    			.setCategory("OnAmbilWarnaListener")
			    		.setAction("onOk")
			    		.setLabel("Stroke Dimm Color")
			    		.setValue(color)
			    		.build());
	    			break;	    			
    		}
        	// Redraws so the button text takes the picked color; the other widgets are also reset
        	// from the fields.
        	updateLayout();
        }

        @Override
        public void onCancel(AmbilWarnaDialog dialog) {
        	// Cancel 
        }
    };
    
    // Random selection
	public void onIamFeelingLuckClick(View view) {
		Log.d(TAG, "onIamFeelingLuckClick");
		
		// Draws a new font, format and both colors but leaves mDisplaySeconds as it is. nextInt(2)
		// gives format 0 or 1, and nextInt(255) gives 0 to 254 per channel, so 255 is never drawn.
		Random rand = new Random();
		
		// Set TimeFontType - [0,11]
		mTimeFontType = rand.nextInt(12);
		
		// Set TimeFormat
		mTimeFormat = rand.nextInt(2);

		// Set Color
		int r = rand.nextInt(255);
		int g = rand.nextInt(255);
		int b = rand.nextInt(255);
		// For example, r=10, g=200, b=254 gives Color.rgb 0xFF0AC8FE, which is fully opaque.
		mColor = Color.rgb(r, g, b);
		
		// Set Color Dimm
		r = rand.nextInt(255);
		g = rand.nextInt(255);
		b = rand.nextInt(255);
		mColorDimm = Color.rgb(r, g, b);
		
		// Save Settings
		saveSettings();
		// Send Apply Message
		mCommunicationManager.sendApplyTimeSettingToDevice();
		
		// Get tracker.
		Tracker t = ((MainApplication)getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
			.setCategory("TimeActivity")
    		.setAction("onIamFeelingLuckClick")
    		.setLabel("I'm Feeling Lucky")
    		.build());
	}
	
	/**
	 * Saves all fields, which also refreshes the widgets, and only then sends the apply message,
	 * in the same order as the random button.
	 */
	public void onApplyClick(View view) {
		Log.d(TAG, "onApplyClick");

		// Save Settings
		saveSettings();
		// Send Apply Message
		mCommunicationManager.sendApplyTimeSettingToDevice();

		// Get tracker.
		Tracker t = ((MainApplication)getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
			.setCategory("TimeActivity")
    		.setAction("onApplyClick")
    		.setLabel("Apply")
    		.build());
	}
	
	/**
	 * Only writes the fields into the widgets and never reads the widgets back; the fields change
	 * only through the listeners and click handlers.
	 */
	public void updateLayout() {
		Log.d(TAG, "updateLayout");
		
		// Stops at the first missing view
		if (spinner_font == null) {
			Log.e(TAG, "spinner_font is null");
		} else {
			spinner_font.setSelection(mTimeFontType);
		
			if (spinner_time == null) {
				Log.e(TAG, "spinner_time is null");
			} else {
				spinner_time.setSelection(mTimeFormat);
			
				if (display_seconds == null) {
					Log.e(TAG, "display_seconds is null");
				} else {
					display_seconds.setChecked(mDisplaySeconds);
				
					if (color == null) {
						Log.e(TAG, "color is null");
					} else {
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
	}
	
	/**
     * {@link BroadcastReceiver} to receive the reload settings broadcasts.
     */
    public BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "reloadReceiver();");      
            // A reload overwrites every field from Settings, so edits not yet applied, such as a
            // toggled seconds checkbox, are dropped and the widgets are reset.
            loadSettings();
        }
    };

	/**
	 * All five setters run before saveTimeSettings, so one save stores the whole set; updateLayout
	 * then shows the saved values.
	 */
	public void saveSettings() {
		Log.d(TAG, "saveSettings");
		
		mSettings.setTimeFontType(mTimeFontType);
		mSettings.setTimeFormat(mTimeFormat);
		mSettings.setDisplaySeconds(mDisplaySeconds);
		mSettings.setTimeColor(mColor);
		mSettings.setTimeColorDimm(mColorDimm);
		mSettings.saveTimeSettings();
		
		// Update Layout
		updateLayout();
	}
	
	public void loadSettings() {
		Log.d(TAG, "loadSettings");
		
		// Loads first so that the getters below return the freshly read values rather than
		// whatever Settings held before.
		mSettings.loadTimeSettings();		
		mTimeFontType = mSettings.getTimeFontType();
		mTimeFormat = mSettings.getTimeFormat();
		mDisplaySeconds = mSettings.isDisplaySeconds();
		mColor = mSettings.getTimeColor();
		mColorDimm = mSettings.getTimeColorDimm();
		
		// Update Layout
		updateLayout();
	}

}
