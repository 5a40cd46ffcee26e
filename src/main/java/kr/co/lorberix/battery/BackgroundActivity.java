package kr.co.lorberix.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Random;

import yuku.ambilwarna.AmbilWarnaDialog;

public class BackgroundActivity extends Activity {

	private final static String TAG = "BackgroundActivity";
	
	/**
	 * Set in onCreate; the color dialogs are built with it.
	 */
	private Context mContext;
	private Settings mSettings;
	private MainApplication mApplication;
	private CommunicationManager mCommunicationManager;
	/**
	 * Both colors stay white until loadSettings copies the stored values in, and the dialogs open
	 * on whichever value is current.
	 */
	private int mColor = Color.WHITE;
	private int mColorDimm = Color.WHITE;
	/**
	 * Null means no picture; onApplyClick sends whatever is held here, including null.
	 */
	private Bitmap mBackgroundPicture = null;
	private ImageView background_picture;
	private Button color;
	private Button color_dimm;

	protected static final int REQUEST_PICK_IMAGE = 1;
	protected static final int REQUEST_PICK_CROP_IMAGE = 2;

	private static final int SELECT_COLOR = 0;
	private static final int SELECT_COLOR_DIMM = 1;
	/**
	 * Tells the shared mListener which color an accepted dialog result belongs to; each click
	 * handler sets it before showing the dialog.
	 */
	private int mSelectedColor = SELECT_COLOR;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.activity_background);
		mContext = this;

		mApplication = (MainApplication)getApplication();
		mCommunicationManager = mApplication.getCommunicationManager();
		mSettings = new Settings(this);
		
		// Registering with a null receiver returns the current sticky ACTION_RELOAD intent, or
		// null, and passing it straight to onReceive loads the settings once before any broadcast
		// arrives.
		reloadReceiver.onReceive(this, registerReceiver(null, mIntentFilter));
		registerReceiver(reloadReceiver, mIntentFilter);
		
		color = (Button)findViewById(R.id.color);
		color_dimm = (Button)findViewById(R.id.color_dimm);
		background_picture = (ImageView)findViewById(R.id.background_picture);
		
		// The buttons have now been looked up, so this call can apply their text colors; the
		// earlier load ran before findViewById and could only log.
		loadSettings();
		loadBackgroundPicture();
		
		Tracker t = ((MainApplication)getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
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
		// Disconnects whenever the activity leaves the screen; onResume reconnects when it
		// returns.
		mCommunicationManager.disconnect();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Opens the connection with the background-setting request code each time the activity
		// comes to the front.
		mCommunicationManager.connectEx(CommunicationManager.REQ_BACKGROUND_SETTING);
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		unregisterReceiver(reloadReceiver);
		mCommunicationManager.disconnect();
		super.onDestroy();
	}
	
	/**
	 * Static, so every instance shares it; it matches only ACTION_RELOAD.
	 */
	private static final IntentFilter mIntentFilter = new IntentFilter();
	static {
		mIntentFilter.addAction(CommunicationManager.ACTION_RELOAD);
	}

	/**
	 * Ignores the intent's contents, including a null intent, and simply reloads the colors from
	 * Settings.
	 */
	public BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
		public void onReceive(Context context,
				Intent intent) {
			Log.d(TAG, "reloadReceiver();");
			loadSettings();
		}
	};

	public void onColorClick(View view) {
		Log.d(TAG, "onColorClick");
		// Must be set before the dialog opens because mListener routes the result by this value.
		mSelectedColor = SELECT_COLOR;
		
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(mContext, mColor, mListener);
        dialog.show();

		Tracker t = ((MainApplication)getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
            .setCategory(TAG)
            .setAction("onColorClick")
            .setLabel("Color")
            .build());
	}

	public void onColorDimmClick(View view) {
		Log.d(TAG, "onColorDimmClick");
		mSelectedColor = SELECT_COLOR_DIMM;
		
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(mContext, mColorDimm, mListener);
        dialog.show();

		Tracker t = ((MainApplication)getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
            .setCategory(TAG)
            .setAction("onColorDimmClick")
            .setLabel("Dimm Color")
            .build());
	}
	
	public void onBackgroundPicture(View view) {
		Log.d(TAG, "onBackgroundPicture");
		
		// Without mounted external storage no picker is started, but the analytics event below is
		// still sent.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File tempFile = new File(Settings.BACKGROUND_PICTURE_PATH + "/temp.jpg");
			Uri tempUri = Uri.fromFile(tempFile); 
			
			Intent pickCropImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pickCropImageIntent.setType("image/*");
			// Asks the picker to crop and write a JPEG to temp.jpg instead of returning a URI; the
			// result comes back as REQUEST_PICK_CROP_IMAGE.
			pickCropImageIntent.putExtra("crop", "true");
			pickCropImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
			pickCropImageIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(pickCropImageIntent, REQUEST_PICK_CROP_IMAGE);
		}

		Tracker t = ((MainApplication)getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
            .setCategory(TAG)
            .setAction("onBackgroundPicture")
            .setLabel("Background Picture")
            .build());
	}

	public void onRemovePicture(View view) {
		Log.d(TAG, "onRemoveBackground");
		// The field is cleared before being stored, so the settings get null, the view falls back
		// to the select_picture drawable, and the empty state is saved.
		mBackgroundPicture = null;
		mSettings.removeBackgroundPicture();
		mSettings.setBackgroundPicture(mBackgroundPicture);
		background_picture.setBackground(this.getResources().getDrawable(R.drawable.select_picture));
		saveBackgroundPicture();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_PICK_IMAGE:
			if (RESULT_OK == resultCode) {

				// This branch only displays the chosen image; it does not touch mBackgroundPicture
				// or Settings, and a failed load is logged without changing the view.
				Uri imageUri = data.getData();

				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

					Drawable d = new BitmapDrawable(this.getResources(), bitmap);

					background_picture.setBackground(d);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			break;

		case REQUEST_PICK_CROP_IMAGE:
			if (RESULT_OK == resultCode) {
				Log.d(TAG, "onActivityResult REQUEST_PICK_CROP_IMAGE");
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, so a 1280x1280 temp.jpg becomes
				// 320x320 before scaling.
				options.inSampleSize = 4;
				/* resize the bitmap */
				// A picker that ignores the crop extras writes no temp.jpg; the picture then stays.
				Bitmap bitmap = BitmapFactory.decodeFile(Settings.BACKGROUND_PICTURE_PATH + "/temp.jpg", options);
				if (bitmap == null) break;
				// Always forced to 320x320 with filtering, so a non-square crop such as 400x300
				// after sampling is stretched to fit.
				mBackgroundPicture = Bitmap.createScaledBitmap(bitmap, 320, 320, true);
				mSettings.setBackgroundPicture(mBackgroundPicture);

				Drawable d = new BitmapDrawable(this.getResources(), mBackgroundPicture);

				background_picture.setScaleType(ImageView.ScaleType.FIT_XY);
				background_picture.setBackground(d);
				saveBackgroundPicture();
			}
			break;
		
		default:
			break;
		}
	}
	
	AmbilWarnaDialog.OnAmbilWarnaListener mListener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
    	private final static String TAG = "OnAmbilWarnaListener";
        @Override
        public void onOk(AmbilWarnaDialog dialog, int color) {
            Log.d(TAG, "onOk color=" + color);

            Tracker t = ((MainApplication)getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

            // Only the color chosen by the last click changes; the value goes to the Settings
            // setter, and saveBackgroundSettings runs later in saveSettings.
            switch (mSelectedColor) {
            case SELECT_COLOR:
            	mColor = color;
            	mSettings.setBackgroundColor(mColor);
        		t.send(new HitBuilders.EventBuilder()
    		        .setCategory(TAG)
    		        .setAction("onOk")
    		        .setLabel("Background Color")
    		        .setValue(color)
    		        .build());
            	break;
        	
            case SELECT_COLOR_DIMM:
            	mColorDimm = color;
            	mSettings.setBackgroundColorDimm(mColorDimm);
        		t.send(new HitBuilders.EventBuilder()
    		        .setCategory(TAG)
    		        .setAction("onOk")
    		        .setLabel("Background Dimm Color")
    		        .setValue(color)
    		        .build());
            	break;
            }
            
    		updateLayout();
        }
                
        @Override
        public void onCancel(AmbilWarnaDialog dialog) {
        }
	};
    
	public void onIamFeelingLuckClick(View view) {
		Log.d(TAG, "onIamFeelingLuckClick");
		Random rand = new Random();

		// nextInt(255) returns 0 to 254, so each channel never reaches 255; Color.rgb adds full
		// alpha, e.g. r=254, g=0, b=16 gives 0xFFFE0010.
		int r = rand.nextInt(255);
		int g = rand.nextInt(255);
		int b = rand.nextInt(255);

		mColor = Color.rgb(r, g, b);

		r = rand.nextInt(255);
		g = rand.nextInt(255);
		b = rand.nextInt(255);

		mColorDimm = Color.rgb(r, g, b);

		saveSettings();
		// Sends the new colors over the current connection without calling connect and without
		// sending the picture, unlike onApplyClick.
		mCommunicationManager.sendApplyBackgroundSettingToDevice();
		
		Tracker t = ((MainApplication)getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
	        .setCategory(TAG)
	        .setAction("onIamFeelingLuckClick")
	        .setLabel("I'm Feeling Lucky")
	        .build());
	}

    public void onApplyClick(View view) {
    	Log.d(TAG, "onApplyClick");
		// Colors are persisted first, then connect is called before the settings and the current
		// picture, possibly null, are sent.
		saveSettings();
		mCommunicationManager.connect();
		mCommunicationManager.sendApplyBackgroundSettingToDevice();
		mCommunicationManager.sendBackgroundPicture(mBackgroundPicture);

		Tracker t = ((MainApplication)getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
	        .setCategory(TAG)
	        .setAction("onApplyClick")
	        .setLabel("Apply")
	        .build());
    }
    
    public void updateLayout() {
    	Log.d(TAG, "updateLayout");
    	
    	// color_dimm is updated only when color was found, so a missing first button leaves both
    	// unchanged.
    	if (null == (color)) {
    		Log.e(TAG, "color is null");
    	}
    	else {
        	color.setTextColor(mColor);
    	
        	if (null == (color_dimm)) {
        		Log.e(TAG, "color_dimm is null");
        	}
        	else {
        		color_dimm.setTextColor(mColorDimm);
        	}
    	}
    }
    
    public void saveBackgroundPicture() {
    	Log.d(TAG, "saveBackgroundPicture");
		// The current field is pushed into Settings first, so saving writes the picture on screen,
		// or null after a removal.
		mSettings.setBackgroundPicture(mBackgroundPicture);
    	mSettings.saveBackgroundPicture();
    }

    public void loadBackgroundPicture() {
    	Log.d(TAG, "loadBackgroundPicture");

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    	String dirPath = Settings.BACKGROUND_PICTURE_PATH;
			File file = new File(dirPath);
			
			// Creates the picture directory so temp.jpg and the saved picture have somewhere to
			// go; when storage is not mounted, loading still runs.
			if(!file.exists()) file.mkdirs();
		}
		
		mSettings.loadBackgroundPicture();

		mBackgroundPicture = mSettings.getBackgroundPicture();
		
		// With no stored picture, the view keeps whatever its layout already shows.
		if (null != mBackgroundPicture) {
			Drawable d = new BitmapDrawable(mContext.getResources(), mBackgroundPicture);

			background_picture.setScaleType(ImageView.ScaleType.FIT_XY);
			background_picture.setBackground(d);
		}
    }
    
    public void saveSettings() {
    	Log.d(TAG, "saveSettings");
    	
    	// Copies both fields into Settings, persists them, then refreshes the buttons so the
    	// screen matches what was saved.
    	mSettings.setBackgroundColor(mColor);
    	mSettings.setBackgroundColorDimm(mColorDimm);
    	mSettings.saveBackgroundSettings();

    	updateLayout();
    }

	public void loadSettings() {

		Log.d(TAG, "loadSettings");
    	
		// Overwrites any colors chosen but not yet saved with the stored values.
		mSettings.loadBackgroundSettings();
		
		mColor = mSettings.getBackgroundColor();
		mColorDimm = mSettings.getBackgroundColorDimm();

		updateLayout();
	}

}
