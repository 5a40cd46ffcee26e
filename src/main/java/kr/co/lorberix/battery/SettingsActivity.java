/*
 * Edits the look of a display (stroke width, four colors, font index, time format index and a
 * seconds flag) and exchanges those values as one colon-separated text message through
 * MyGoogleApiClient. On resume the client connects, and once connected the activity asks for the
 * current settings. The reply is parsed in onMessageReceived, stored through SharedIO and pushed
 * into the views. User edits change only the fields until Apply or the random button sends them
 * and saves them. loadSettings and saveSettings both end in updateLayout, so after either call the
 * widgets show the fields.
 */
package kr.co.lorberix.battery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;

import java.util.Random;

import yuku.ambilwarna.AmbilWarnaDialog;

public class SettingsActivity extends Activity implements MessageApi.MessageListener,
		SeekBar.OnSeekBarChangeListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Message paths: the apply path carries the settings string out, the request path goes out
	 * with an empty payload once connected, and replies are accepted only on the response path.
	 */
	private static final String DATA_APPLY_SETTING = "/data-apply-setting";
	private static final String DATA_REQUEST_SETTING = "/data-request-setting";
	private static final String DATA_RESPONSE_SETTING = "/data-response-setting";
	/**
	 * First token of every settings string; a response whose first token differs is ignored.
	 */
	private static final String BFA_HEADER = "BFA";
	
	private MyGoogleApiClient mMyGoogleApiClient;
	private Context mContext;
	private SharedIO mSharedIO;
	private SeekBar mSeekBar;
	private TextView mProgressText;
    private Button stroke_color;
    private Button time_color;
    private Button date_color;
    private Button background_color;
    private Spinner spinner_font;
    private Spinner spinner_time;
    private CheckBox display_seconds;
	
	private static final int SELECT_STROKE_COLOR = 0;
	private static final int SELECT_TIME_COLOR = 1;
	private static final int SELECT_DATE_COLOR = 2;
	private static final int SELECT_BACKGROUND_COLOR = 3;
	/**
	 * Tells the shared dialog listener which color field to overwrite; each color click handler
	 * sets it just before showing its dialog.
	 */
	private int mSelectedColor = SELECT_STROKE_COLOR;
    
    /**
     * Field defaults match the defaults passed to SharedIO in loadSettings, which overwrites these
     * values in onCreate.
     */
    private int mStrokeWidth = 8;				// 0 ~ 16
	private int mStrokeColor = Color.WHITE;		// Color.WHITE
	private int mTimeColor = Color.WHITE;		// Color.WHITE
	private int mDateColor = Color.WHITE;		// Color.WHITE
	private int mBackgroundColor = Color.BLACK;	// Color.BLACK
	/**
	 * Font and time format hold spinner positions, so the spinner listeners store the position
	 * directly and updateLayout selects it back.
	 */
	private int mFontType = 9;					// 0 ~ 11
	private int mTimeFormat = 0;
	private boolean mDisplaySeconds = false;	// false or true
		
	private static final String TAG = "SettingsActivity";
	/**
	 * One listener serves all four color dialogs; onOk routes the picked color by mSelectedColor
	 * and repaints, but nothing is saved or sent until Apply or the random button.
	 */
	AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
		private static final String TAG = "OnAmbilWarnaListener";

		@Override
		public void onOk(AmbilWarnaDialog dialog, int color) {
			Log.d(TAG, "onOk color=" + color);
			switch(mSelectedColor) {
				case SELECT_STROKE_COLOR:
					mStrokeColor = color;
					break;
				case SELECT_TIME_COLOR:
					mTimeColor = color;
					break;
				case SELECT_DATE_COLOR:
					mDateColor = color;
					break;
				case SELECT_BACKGROUND_COLOR:
					mBackgroundColor = color;
					break;
			}
			updateLayout();
		}
		
		@Override
		public void onCancel(AmbilWarnaDialog dialog) {
			// cancel was selected by the user
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.activity_settings);
        
        mContext = this;
        mSharedIO = new SharedIO(this);
        
		mSeekBar = (SeekBar) findViewById(R.id.seek);
		mSeekBar.setOnSeekBarChangeListener(this);
		
		mProgressText = (TextView) findViewById(R.id.progress);
        
        stroke_color = (Button) findViewById(R.id.stroke_color);
        time_color = (Button) findViewById(R.id.time_color);
        date_color = (Button) findViewById(R.id.date_color);
        background_color = (Button) findViewById(R.id.background_color);
        spinner_font = (Spinner) findViewById(R.id.spinner_font);
        spinner_time = (Spinner) findViewById(R.id.spinner_time);
        
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
        		this, 
        		R.array.fonts,
        		android.R.layout.simple_spinner_item);
        
        adapter.setDropDownViewResource(
        		android.R.layout.simple_spinner_dropdown_item);
        
        spinner_font.setAdapter(adapter);
        // The position is the stored font index; the label array is read only for the log line and
        // the analytics label.
        spinner_font.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String[] fonts = getResources().getStringArray(R.array.fonts);
				mFontType = position;
				
				Log.d(TAG, "onItemSelected item=" + fonts[position]);
				
				Tracker t = ((MainApplication) 
						getApplication()).getTracker(
								MainApplication.TrackerName.APP_TRACKER
							);
				
				t.send(new HitBuilders.EventBuilder()
			    .setCategory(TAG)
			    .setAction("onItemSelected")
			    .setLabel("Typeface: " + fonts[position])
			    .build());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
        	
        });
        
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
        		this,
        		R.array.time_format,
        		android.R.layout.simple_spinner_item);
        
        adapter2.setDropDownViewResource(
        		android.R.layout.simple_spinner_dropdown_item);
        
        spinner_time.setAdapter(adapter2);
		// Same pattern as the font spinner: the position becomes mTimeFormat and the label only
		// feeds logging and analytics.
		spinner_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String[] time_format = getResources().getStringArray(R.array.time_format);
				mTimeFormat = position;
				
				Log.d(TAG, "onItemSelected item=" + time_format[position]);
				
				Tracker t = ((MainApplication) 
						getApplication()).getTracker(
								MainApplication.TrackerName.APP_TRACKER
							);
				
				t.send(new HitBuilders.EventBuilder()
			    .setCategory(TAG)
			    .setAction("onItemSelected")
			    .setLabel("Time Format: " + time_format[position])
			    .build());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
        	
        });
		
		display_seconds = (CheckBox) findViewById(R.id.display_seconds);
        
        // Retrieve settings
        loadSettings();
        
        // Created only after loadSettings, which needs every view looked up above because it ends
        // in updateLayout. The activity serves as the context and as each callback interface it
        // implements; connecting is left to onResume.
        mMyGoogleApiClient = new MyGoogleApiClient(
        		this,
        		this,
        		this,
        		this);

        // Obtain the shared Tracker instance.
        Tracker t = ((MainApplication) getApplication()).getTracker(
            MainApplication.TrackerName.APP_TRACKER);
        
        t.setScreenName(TAG);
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
    	GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
    @Override
	public void onResume() {
		super.onResume();
		
		Log.d(TAG, "onResume");
		// Connects on every resume; the settings request itself is sent from onConnected.
		mMyGoogleApiClient.connect();
	}
    
    @Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		
		// Disconnects before super.onDestroy so the client is released while the activity is still
		// valid.
		mMyGoogleApiClient.disconnect();
		
		super.onDestroy();
	}
	
	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "onConnected bundle=" + bundle);
		
		// The listener is added before the request goes out, so it is in place when the response
		// is expected.
		mMyGoogleApiClient.addListener();

		// request setting data
		mMyGoogleApiClient.sendMessageToCompanion(DATA_REQUEST_SETTING, new byte[]{});
    }

	@Override
	public void onConnectionSuspended(int i) {
		Log.d(TAG, "onConnectionSuspended i=" + i);
		
		// Stops listening while suspended; the listener is added again only by the next
		// onConnected.
		mMyGoogleApiClient.removeListener();
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.e(TAG, "Failed to connect to Google Api Client with error code "
                + connectionResult.getErrorCode());
	}

	@Override
	public void onMessageReceived(final MessageEvent messageEvent) {
		Log.d(TAG, "onMessageReceived messageEvent=" + messageEvent);
		
		// Posting to the UI thread keeps the field updates, and the view updates done by
		// saveSettings, on the main thread whatever thread delivers the message.
		runOnUiThread(new Runnable() {
			public void run() {
				if (messageEvent.getPath().equals(DATA_RESPONSE_SETTING)) {
					String strData = new String(messageEvent.getData());
					Log.d(TAG, "strData=" + strData);
					// Expected payload is BFA followed by eight integers. For
					// BFA:8:-1:-1:-1:-16777216:9:0:1, index 1 gives width 8, indices 2 to 5 the
					// stroke, time, date and background colors (-1 is white, -16777216 black), 6
					// font 9, 7 time format 0 and 8 seconds on.
					String prefix = strData.split(":")[0];
					Log.d(TAG, "prefix=" + prefix);
					if (prefix.equals(BFA_HEADER)) {
						mStrokeWidth = Integer.parseInt(strData.split(":")[1]);
						Log.d(TAG, "mStrokeWidth=" + mStrokeWidth);
						mStrokeColor = Integer.parseInt(strData.split(":")[2]);
						Log.d(TAG, "mStrokeColor=" + mStrokeColor);
						mTimeColor = Integer.parseInt(strData.split(":")[3]);
						Log.d(TAG, "mTimeColor=" + mTimeColor);
						mDateColor = Integer.parseInt(strData.split(":")[4]);
						Log.d(TAG, "mDateColor=" + mDateColor);
						mBackgroundColor = Integer.parseInt(strData.split(":")[5]);
						Log.d(TAG, "mBackgroundColor=" + mBackgroundColor);
						mFontType = Integer.parseInt(strData.split(":")[6]);
						Log.d(TAG, "mFontType=" + mFontType);
						mTimeFormat = Integer.parseInt(strData.split(":")[7]);
						Log.d(TAG, "mTimeFormat=" + mTimeFormat);
						int displaySeconds = Integer.parseInt(strData.split(":")[8]);
						// Only 0 and 1 are mapped; any other number leaves the current seconds
						// flag as it was.
						if (displaySeconds == 0) {
							mDisplaySeconds = false;
						} else if (displaySeconds == 1) {
							mDisplaySeconds = true;
						}
						Log.d(TAG, "mDisplaySeconds=" + mDisplaySeconds);
						// Saving also runs updateLayout, so the received values show up in the
						// widgets at once.
						saveSettings();
					}
				}
			}
		});
	}

	@Override
	public void onProgressChanged(SeekBar inSeekBar,
								  int progress,
								  boolean fromUser) {
		Log.d(TAG, "onProgressChanged");
		
		// fromUser is not checked, so progress set by updateLayout also arrives here and is
		// written back into mStrokeWidth.
		mStrokeWidth = progress;		
		String strProg = Integer.toString(mStrokeWidth);
		mProgressText.setText(strProg);
	}

	@Override
	public void onStartTrackingTouch(SeekBar inSeekBar) {
		Log.d(TAG, "onStartTrackingTouch");
	}

	@Override
	public void onStopTrackingTouch(SeekBar inSeekBar) {
		Log.d(TAG, "onStopTrackingTouch");
		
		Tracker t = ((MainApplication) 
				getApplication()).getTracker(
						MainApplication.TrackerName.APP_TRACKER
					);
		
		// One analytics event per drag, carrying the final width, instead of one per progress
		// step.
		t.send(new HitBuilders.EventBuilder()
	    .setCategory(TAG)
	    .setAction("onStopTrackingTouch")
	    .setLabel("Stroke Width: " + mStrokeWidth)
	    .build());
	}
	
    /* Click Listener  */
    
    public void onStrokeColorClick(View view) {
    	Log.d(TAG, "onStrokeColorClick");
    	mSelectedColor = SELECT_STROKE_COLOR;
		// The dialog opens at the current stroke color; the result comes back through
		// listener.onOk.
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(mContext, mStrokeColor, listener);
        dialog.show();
        
        Tracker t = ((MainApplication) 
				getApplication()).getTracker(
						MainApplication.TrackerName.APP_TRACKER
					);
		
		t.send(new HitBuilders.EventBuilder()
	    .setCategory(TAG)
	    .setAction("onStrokeColorClick")
	    .setLabel("Stroke Color")
	    .build());
    }
    
    public void onTimeColorClick(View view) {
    	Log.d(TAG, "onTimeColorClick");
    	mSelectedColor = SELECT_TIME_COLOR;
		// The dialog opens at the current time color; onOk writes time color because
		// mSelectedColor was set just above.
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(mContext, mTimeColor, listener);
        dialog.show();
        
        Tracker t = ((MainApplication) 
				getApplication()).getTracker(
						MainApplication.TrackerName.APP_TRACKER
					);
		
		t.send(new HitBuilders.EventBuilder()
	    .setCategory(TAG)
	    .setAction("onTimeColorClick")
	    .setLabel("Time Color")
	    .build());
    }
    
    public void onDateColorClick(View view) {
    	Log.d(TAG, "onDateColorClick");
    	mSelectedColor = SELECT_DATE_COLOR;
		// The dialog opens at the current date color; onOk routes the result by mSelectedColor.
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(mContext, mDateColor, listener);
        dialog.show();
        
        Tracker t = ((MainApplication) 
				getApplication()).getTracker(
						MainApplication.TrackerName.APP_TRACKER
					);
		
		t.send(new HitBuilders.EventBuilder()
	    .setCategory(TAG)
	    .setAction("onDateColorClick")
	    .setLabel("Date Color")
	    .build());
    }
    
    public void onBackgroundColorClick(View view) {
    	Log.d(TAG, "onBackgroundColorClick");
    	mSelectedColor = SELECT_BACKGROUND_COLOR;
		// The dialog opens at the current background color, which the button then shows as its
		// text color.
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(mContext, mBackgroundColor, listener);
        dialog.show();
        
        Tracker t = ((MainApplication) 
				getApplication()).getTracker(
						MainApplication.TrackerName.APP_TRACKER
					);
		
		t.send(new HitBuilders.EventBuilder()
	    .setCategory(TAG)
	    .setAction("onBackgroundColorClick")
	    .setLabel("Background Color")
	    .build());
    }
    
    public void onDisplaySecondsClick(View view) {
    	Log.d(TAG, "onDisplaySecondsClick");
    	// The checkbox has already toggled when the click arrives, so its state is the new value.
    	if (display_seconds.isChecked()) {
			mDisplaySeconds = true;
		} else {
			mDisplaySeconds = false;
		}
    	
    	Tracker t = ((MainApplication) 
				getApplication()).getTracker(
						MainApplication.TrackerName.APP_TRACKER
					);
		
		t.send(new HitBuilders.EventBuilder()
	    .setCategory(TAG)
	    .setAction("onDisplaySecondsClick")
	    .setLabel("Display Seconds: " + mDisplaySeconds)
	    .build());
    }
    
    public void onAreYouFeelingLuckClick(View view) {
    	Log.d(TAG, "onAreYouFeelingLuckClick");
		
		Random rand = new Random();
		
		// nextInt(17) yields 0 to 16, the stroke width range; font takes 0 to 11 and time format 0
		// or 1. The seconds flag keeps its current value.
		mStrokeWidth = rand.nextInt(17);
		
			// Each channel comes from nextInt(255), so it is 0 to 254, and Color.rgb makes each
			// color fully opaque.
			int r = rand.nextInt(255);
			int g = rand.nextInt(255);
			int b = rand.nextInt(255);
			mStrokeColor = Color.rgb(r, g, b);
			
			r = rand.nextInt(255);
			g = rand.nextInt(255);
			b = rand.nextInt(255);
			mTimeColor = Color.rgb(r, g, b);
			
			r = rand.nextInt(255);
			g = rand.nextInt(255);
			b = rand.nextInt(255);
			mDateColor = Color.rgb(r, g, b);
			
			
			r = rand.nextInt(255);
			g = rand.nextInt(255);
			b = rand.nextInt(255);
			mBackgroundColor = Color.rgb(r, g, b);
				
		mFontType = rand.nextInt(12);
		
		mTimeFormat = rand.nextInt(2);
		
		// Sent straight from the fields before saveSettings runs updateLayout, so the message
		// carries exactly the random values.
		sendApplyData();
    	saveSettings();
		
        Tracker t = ((MainApplication) 
				getApplication()).getTracker(
						MainApplication.TrackerName.APP_TRACKER
					);
		
		t.send(new HitBuilders.EventBuilder()
	    .setCategory(TAG)
	    .setAction("onAreYouFeelingLuckClick")
	    .setLabel("I'm Feeling Lucky")
	    .build());
    }
    
    public void onApplyClick(View view) {
    	Log.d(TAG, "onApplyClick");
    	// Sends first, then persists and refreshes the views from the same field values.
    	sendApplyData();
    	saveSettings();
    	
    	Tracker t = ((MainApplication) 
				getApplication()).getTracker(
						MainApplication.TrackerName.APP_TRACKER
					);
		
		t.send(new HitBuilders.EventBuilder()
	    .setCategory(TAG)
	    .setAction("onApplyClick")
	    .setLabel("Apply")
	    .build());
    }
    
    public void sendApplyData() {
    	Log.d(TAG, "sendApplyData");
    	String path = DATA_APPLY_SETTING;
    	int displaySeconds;
    	// The flag travels as 1 or 0, the only two numbers onMessageReceived maps back.
    	if (mDisplaySeconds == true) {
    		displaySeconds = 1;
    	} else {
    		displaySeconds = 0;
    	}
    	// Same field order the response parser reads. With the default values this gives
    	// BFA:8:-1:-1:-1:-16777216:9:0:0.
    	String strData = BFA_HEADER + ":" + 
    					mStrokeWidth + ":" + 
    					mStrokeColor + ":" + 
    					mTimeColor + ":" + 
    					mDateColor + ":" + 
    					mBackgroundColor + ":" + 
    					mFontType + ":" + 
    					mTimeFormat + ":" + 
    					displaySeconds;
    					
    	Log.d(TAG, "sendApplyData strData=" + strData);
    	// getBytes here and new String in onMessageReceived both use the platform default charset;
    	// the text holds only letters, digits, minus signs and colons.
    	byte[] data = strData.getBytes();
    	sendDataToDevice(path, data);
    }
	
    public void sendDataToDevice(final String path, final byte[] data) {
    	// Concatenating the array logs its reference, not its contents.
    	Log.d(TAG, "sendDataToDevice path=" + path + ", data=" + data);
    	mMyGoogleApiClient.sendMessageToCompanion(path, data);
	}
    
    public void updateLayout() {
    	Log.d(TAG, "updateLayout");
    	// setProgress and setSelection can call back into onProgressChanged and the spinner
    	// listeners, which write the same values back into the fields.
    	mSeekBar.setProgress(mStrokeWidth);
		String strProg = Integer.toString(mStrokeWidth);
		mProgressText.setText(strProg);
		// Each color button shows its color as its text color, including the background color.
		stroke_color.setTextColor(mStrokeColor);
		time_color.setTextColor(mTimeColor);
		date_color.setTextColor(mDateColor);
		background_color.setTextColor(mBackgroundColor);
		spinner_font.setSelection(mFontType);
		spinner_time.setSelection(mTimeFormat);
		display_seconds.setChecked(mDisplaySeconds);
    }
    
    public void saveSettings() {
    	Log.d(TAG, "saveSettings");
    	// All keys live in the preferences file named battery; each write opens that file and
    	// commits on its own.
    	mSharedIO.write("battery", "strokeWidth", mStrokeWidth);
    	mSharedIO.write("battery", "strokeColor", mStrokeColor);
    	mSharedIO.write("battery", "timeColor", mTimeColor);
    	mSharedIO.write("battery", "dateColor", mDateColor);
    	mSharedIO.write("battery", "backgroundColor", mBackgroundColor);
    	mSharedIO.write("battery", "fontType", mFontType);
    	mSharedIO.write("battery", "timeFormat", mTimeFormat);
    	mSharedIO.write("battery", "displaySeconds", mDisplaySeconds);
    	updateLayout();
    }
    
    public void loadSettings() {
    	Log.d(TAG, "loadSettings");
    	// These defaults are what a first launch shows until a response from the client arrives.
    	mStrokeWidth = mSharedIO.read("battery", "strokeWidth", 8);
		mStrokeColor = mSharedIO.read("battery", "strokeColor", Color.WHITE);
		mTimeColor = mSharedIO.read("battery", "timeColor", Color.WHITE);
		mDateColor = mSharedIO.read("battery", "dateColor", Color.WHITE);
		mBackgroundColor = mSharedIO.read("battery", "backgroundColor", Color.BLACK);
		mFontType = mSharedIO.read("battery", "fontType", 9);
		mTimeFormat = mSharedIO.read("battery", "timeFormat", 0);
		mDisplaySeconds = mSharedIO.read("battery", "displaySeconds", false);
    	updateLayout();
    }
}
