/*
 * Lets the user choose a normal and a dimm color plus a 320x320 background picture, keeps them in
 * Settings and sends them to the device through CommunicationManager. onCreateView wires the
 * controls, reads the stored colors and picture, and connects; onResume then asks the device for
 * its current background setting. Both color buttons open the same dialog with one shared
 * listener, and mSelectedColor, set just before the dialog is shown, decides which field the
 * chosen color lands in. Picked pictures come back through onActivityResult, and a reload
 * broadcast re-reads the colors from Settings.
 */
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class BackgroundFragment extends Fragment {
	private final static String TAG = "BackgroundFragment";
	
	private MainApplication mApplication;
	private CommunicationManager mCommunicationManager;
	
	/**
	 * Matches only the reload action; it is used both for the one-time sticky read and for the
	 * receiver registration in onCreateView.
	 */
	private static final IntentFilter intentFilter;
    static {
        intentFilter = new IntentFilter();
        intentFilter.addAction(CommunicationManager.ACTION_RELOAD);
    }

	/**
	 * Both start as white; loadSettings replaces them with stored values once the view is created.
	 */
	private int mColor = Color.WHITE;
	private int mColorDimm = Color.WHITE;
	/**
	 * Null means no picture; onRemovePicture sets it back to null, and onApplyClick sends whatever
	 * it holds.
	 */
	private Bitmap mBackgroundPicture = null;
	
	private ImageView background_picture;
	private ImageView remove_picture;
	
	private Button color;
	private Button color_dimm;
	
	private Button feeling_lucky;
	private Button apply;
	
	private static final int SELECT_COLOR = 0;
	private static final int SELECT_COLOR_DIMM = 1;
	/**
	 * Tells the shared dialog listener which of the two colors to write; only the two color click
	 * handlers change it.
	 */
	private int mSelectedColor = SELECT_COLOR;
	
	/**
	 * Request codes that onActivityResult tells apart.
	 */
	protected static final int REQUEST_PICK_IMAGE = 1;
	protected static final int REQUEST_PICK_CROP_IMAGE = 2;
	private Settings mSettings;

	public BackgroundFragment() {
		Log.d(TAG, "TimeFragment");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");		
		View rootView = inflater.inflate(R.layout.activity_background, container, false);
		
		// mApplication must be set before any loadSettings call, because updateLayoutEx reads the
		// premium state from it.
		mApplication = (MainApplication) getActivity().getApplication();
		mCommunicationManager = mApplication.getCommunicationManager();
		mSettings = new Settings(getActivity());
		
		// registerReceiver with a null receiver only returns the current sticky reload intent, or
		// null. onReceive ignores the intent, so this just runs loadSettings once. The view
		// lookups come after it, so updateLayout returns early here on the null color button, and
		// the colors are shown by the later loadSettings call.
		reloadReceiver.onReceive(getActivity(), getActivity().registerReceiver(null, intentFilter));
		getActivity().registerReceiver(reloadReceiver, intentFilter);
		
		
		background_picture = (ImageView) rootView.findViewById(R.id.background_picture);
		background_picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackgroundPicture(v);
			}
		});
		
		remove_picture = (ImageView) rootView.findViewById(R.id.remove_picture);
		remove_picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onRemovePicture(v);
			}
		});
		
		
		
		color = (Button) rootView.findViewById(R.id.color);
		color.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onColorClick(v);
			}
		});
		
		color_dimm = (Button) rootView.findViewById(R.id.color_dimm);
		color_dimm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onColorDimmClick(v);
			}
		});
		
		feeling_lucky = (Button) rootView.findViewById(R.id.feeling_lucky);
		feeling_lucky.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onIamFeelingLuckClick(v);
			}
		});
		
		apply = (Button) rootView.findViewById(R.id.apply);
		apply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onApplyClick(v);
			}
		});
		
		// Runs after every control has been found, so updateLayout can color the buttons and apply
		// the lock state.
		loadSettings();
		loadBackgroundPicture();
		
		// onResume runs after this and sends the background setting request to the device.
		mCommunicationManager.connect();
		
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		
		Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
		t.setScreenName(TAG);
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	public void onStart() {		
		Log.d(TAG, "onStart");
		super.onStart();
		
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
		
		// Runs on every resume, so coming back from the picture picker also asks the device again.
		mCommunicationManager.sendReqestBackgroundSettingToDevice();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	public void onColorClick(View view) {
		Log.d(TAG, "onColorClick");
		
		// Must be set before the dialog is shown, because the shared listener reads it in onOk to
		// route the color into mColor.
		mSelectedColor = SELECT_COLOR;
		
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), mColor, listener);
        dialog.show();
        
        Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
        .setCategory(TAG)
        .setAction("onColorClick")
        .setLabel("Color")
        .build());
	}
	
	public void onColorDimmClick(View view) {
	    Log.d(TAG, "onColorDimmClick");
	    
	    // Routes the next onOk result into mColorDimm; the dialog opens on the current dimm color.
	    mSelectedColor = SELECT_COLOR_DIMM;
		
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), mColorDimm, listener);
        dialog.show();
        

        Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
        .setCategory(TAG)
        .setAction("onColorDimmClick")
        .setLabel("Dimm Color")
        .build());
	}
	
	public void onBackgroundPicture(View view) {
		Log.d(TAG, "onBackgroundPicture");
	
		// Without mounted external storage no picker starts, but the analytics event below is
		// still sent.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

			File tempFile = new File(Settings.BACKGROUND_PICTURE_PATH+"/temp.jpg");
	
			Uri tempUri = Uri.fromFile(tempFile);
			
			// The crop extras ask the picker to crop the image and write a JPEG to temp.jpg. The
			// result comes back under REQUEST_PICK_CROP_IMAGE and is read from that file, not from
			// the returned intent.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		    intent.setType("image/*");
		    intent.putExtra("crop", "true");
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
		    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		    startActivityForResult(intent, REQUEST_PICK_CROP_IMAGE);
	  
	    }

		Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
        .setCategory(TAG)
        .setAction("onBackgroundPicture")
        .setLabel("Background Picture")
        .build());
	}

	
	public void onRemovePicture(View view) {
	    Log.d(TAG, "onRemoveBackground");
	    
	    // Clears the field and the stored picture, restores the placeholder image, then saves the
	    // now-null picture; the next apply passes null to sendBackgroundPicture.
	    mBackgroundPicture = null;
		mSettings.removeBackgroundPicture();
		mSettings.setBackgroundPicture(mBackgroundPicture);
		
		background_picture.setBackground(getResources().getDrawable(R.drawable.select_picture));
		saveBackgroundPicture();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Log.d(TAG, "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode + ", intent" + data);
	    
        // For both request codes, a result other than RESULT_OK is ignored and the current picture
        // stays.
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
            	if (Activity.RESULT_OK == resultCode) {
            		Bitmap bitmap;
            		// Reads the full image through the content resolver; on failure the exception
            		// is only printed and nothing changes.
            		Uri imageUri = data.getData();
            		try {
            			bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
            			
            			BitmapFactory.Options options = new BitmapFactory.Options();
            			options.inSampleSize = 4; 
            			// Scaled to a fixed 320x320 whatever its aspect, so a 1080x1920 image is
            			// squeezed harder vertically into a square.
            			mBackgroundPicture = Bitmap.createScaledBitmap(bitmap, 320, 320, true);
            			mSettings.setBackgroundPicture(mBackgroundPicture);
            			    
            			Drawable d = new BitmapDrawable(getResources(), mBackgroundPicture); 
            			background_picture.setScaleType(ImageView.ScaleType.FIT_XY);
            			background_picture.setBackground(d);
            			
            			saveBackgroundPicture();
            		} catch (FileNotFoundException e) {
            			e.printStackTrace();
            		} catch (IOException e) {
            			e.printStackTrace();
            		}
            	}
                break;
            //Crop된 사진 가져오기
            case REQUEST_PICK_CROP_IMAGE:
            	if (Activity.RESULT_OK == resultCode) {
            		Log.d(TAG, "onActivityResult REQUEST_PICK_CROP_IMAGE");
            		
            		Bitmap bitmap;
            		
            		BitmapFactory.Options options = new BitmapFactory.Options();
                	// Decodes at a quarter of each side, so a 1280x1280 crop becomes 320x320
                	// before the scale step, which keeps large crops small in memory.
                	options.inSampleSize = 4; 		    
                	bitmap = BitmapFactory.decodeFile(Settings.BACKGROUND_PICTURE_PATH+"/temp.jpg", options);
                	// A picker that ignores the crop extras writes no temp.jpg; the picture then stays.
                	if (bitmap == null) break;
            		mBackgroundPicture = Bitmap.createScaledBitmap(bitmap, 320, 320, true);
            		// The picture is set in Settings, then shown, then saved through
            		// saveBackgroundPicture, which sets it again before writing.
            		mSettings.setBackgroundPicture(mBackgroundPicture);
    			    
    			    Drawable d = new BitmapDrawable(getResources(), mBackgroundPicture); 
    			    background_picture.setScaleType(ImageView.ScaleType.FIT_XY);
    				background_picture.setBackground(d);
    				
    				saveBackgroundPicture();
            	}
            	break;
        }
		
	}
	
	
	public void onIamFeelingLuckClick(View view) {
		Log.d(TAG, "onIamFeelingLuckClick");
		
		// nextInt(255) yields 0 to 254, so each channel of a random color tops out at 254 and
		// alpha is full.
		Random rand = new Random();
		int r = rand.nextInt(255);
		int g = rand.nextInt(255);
		int b = rand.nextInt(255);
		mColor = Color.rgb(r, g, b);
		
		r = rand.nextInt(255);
		g = rand.nextInt(255);
		b = rand.nextInt(255);
		mColorDimm = Color.rgb(r, g, b);
		
		// Saves both random colors and recolors the buttons, then tells the device to apply the
		// setting; the picture is not sent here.
		saveSettings();
		
		mCommunicationManager.sendApplyBackgroundSettingToDevice();
		
		Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
        .setCategory(TAG)
        .setAction("onIamFeelingLuckClick")
        .setLabel("I'm Feeling Lucky")
        .build());
	}
	
	/**
	 * 최종 데이터를 전송한다.
	 * 
	 * @param view
	 */
	public void onApplyClick(View view) {
		Log.d(TAG, "onApplyClick");
		
		// Colors go to Settings before any device call. connect is called again here, then the
		// apply request and the picture are sent; the picture may be null after a removal.
		saveSettings();
		
		mCommunicationManager.connect();
		mCommunicationManager.sendApplyBackgroundSettingToDevice();
		mCommunicationManager.sendBackgroundPicture(mBackgroundPicture);
		
		Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
        .setCategory(TAG)
        .setAction("onApplyClick")
        .setLabel("Apply")
        .build());
	}
	
	
	
	/**
	 * 데이터가 바뀔 때 화면을 바꾼다.
	 */
	public void updateLayout() {
		Log.d(TAG, "updateLayout");
		
		// Both null checks guard calls made before onCreateView has found the views; the early
		// return also skips the lock update.
		if(color == null) {
			Log.e(TAG, "color is null");
			return;
		} else {
			color.setTextColor(mColor);
		}
		
		if(color_dimm == null) {
			Log.e(TAG, "color_dimm is null");
			return;
		} else {
			color_dimm.setTextColor(mColorDimm);
		}
				
		updateLayoutEx();
	}
	
	
	/**
	 * 구매여부를 확인하여 버튼의 사용여부를 해제한다.
	 */
	public void updateLayoutEx() {
		Log.d(TAG, "updateLayoutEx");

		// For non-premium users, a getLockButton(3) result of 1 disables the color button, 2
		// disables the dimm button, and anything else changes neither. Only the premium branch
		// re-enables them.
		if (!mApplication.isPremium()) {
			int temp = mApplication.getLockButton(3);
			switch (temp) {
			case 1:
				color.setEnabled(false);
				break;
			case 2:
				color_dimm.setEnabled(false);
				break;
			default:
				break;
			}
			
		} else {
			color.setEnabled(true);
			color_dimm.setEnabled(true);
			
		}
	}
	
	
	
	public void saveBackgroundPicture() {
		Log.d(TAG, "saveBackgroundPicture");
		
		// Hands the current field, possibly null, to Settings before asking it to write the
		// picture.
		mSettings.setBackgroundPicture(mBackgroundPicture);
		mSettings.saveBackgroundPicture();
	}
	
	public void loadBackgroundPicture() {
		Log.d(TAG, "loadBackgroundPicture");
		
		// Creates the picture directory when storage is mounted, so the picker has a place to
		// write temp.jpg.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String dirPath = Settings.BACKGROUND_PICTURE_PATH;
			File file = new File(dirPath);
			
			if(!file.exists()) {
				file.mkdirs();
			}
		}
		
		mSettings.loadBackgroundPicture();
		mBackgroundPicture = mSettings.getBackgroundPicture();
		
		// With no stored picture, the view keeps its layout image.
		if(mBackgroundPicture != null) {
			Drawable d = new BitmapDrawable(getActivity().getResources(), mBackgroundPicture);
			background_picture.setScaleType(ImageView.ScaleType.FIT_XY);
			background_picture.setBackground(d);
		}
	}

	public void saveSettings() {
		Log.d(TAG, "saveSettings");
		
		// Both fields go to Settings as background colors and are written, and then the buttons
		// are recolored.
		mSettings.setBackgroundColor(mColor);
		mSettings.setBackgroundColorDimm(mColorDimm);
		
		mSettings.saveBackgroundSettings();
		
		updateLayout();
	}
	
	public void loadSettings() {
		Log.d(TAG, "loadSettings");
		
		mSettings.loadBackgroundSettings();
		
		// Overwrites any unapplied dialog choices with the stored colors; a reload broadcast has
		// the same effect.
		mColor = mSettings.getBackgroundColor();
		mColorDimm = mSettings.getBackgroundColorDimm();
		
		updateLayout();
	}

	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(reloadReceiver);
		super.onDestroy();
	}
	
	public BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "reloadReceiver();");
            
            loadSettings();
        }
    };
    
    /**
     * Shared by both color buttons; onOk branches on mSelectedColor.
     */
    AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
		private static final String TAG = "OnAmbilWarnaListener";
		
		@Override
        public void onOk(AmbilWarnaDialog dialog, int color) {
          Log.d(TAG, "onOk color="+color);
          
          Tracker t = ((MainApplication) getActivity().getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
          
          switch (mSelectedColor) {
		case SELECT_COLOR:
			// The chosen color goes into the field and into Settings as a stroke color. It is
			// stored as the background color only when saveSettings runs, from apply or from the
			// random button.
			mColor = color;
			mSettings.setStrokeColor(mColor);	
			t.send(new HitBuilders.EventBuilder()
	        .setCategory(TAG)
	        .setAction("onOk")
	        .setLabel("Background Color")
	        .setValue(color)
	        .build());
			break;
		case SELECT_COLOR_DIMM:
			mColorDimm = color;
			mSettings.setStrokeColorDimm(mColorDimm);
			t.send(new HitBuilders.EventBuilder()
	        .setCategory(TAG)
	        .setAction("onOk")
	        .setLabel("Background Dimm Color")
	        .setValue(color)
	        .build());
			break;
		default:
			break;
		}
          
		  // Recolors the buttons at once, although nothing goes to the device until apply.
		  updateLayout();
		}
		
		@Override
        public void onCancel(AmbilWarnaDialog dialog) {
          // cancel was selected by the user
        }
	};
	
	
	
}
