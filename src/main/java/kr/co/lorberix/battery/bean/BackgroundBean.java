/*
 * Holds the background's two fill colors, normal and dimmed, and keeps each one in step with its
 * own fill Paint; it also holds an optional picture. The Context constructor must be used before
 * anything touches the paints or storage. load and save move the two colors through SharedIO.
 * loadBackgroundPicture and saveBackgroundPicture move the picture as a Base64 JPEG string. A
 * separate path reads a temp.jpg file under Settings.BACKGROUND_PICTURE_PATH from external
 * storage, as either a Drawable or a Bitmap, and removeBackgroundPicture deletes that file.
 */
package kr.co.lorberix.battery.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;

import kr.co.lorberix.battery.Settings;
import kr.co.lorberix.battery.SharedIO;

public class BackgroundBean implements Serializable {
	
	private static final String TAG = "BackgroundBean";
	/**
	 * These defaults are also the fallbacks load() uses when nothing is stored; they reach the
	 * paints only through the Context constructor, the setters or load().
	 */
	private int mBackgroundColor = Color.BLACK;
	private int mBackgroundColorDimm = Color.BLACK;
	/**
	 * Null means no picture: saveBackgroundPicture writes it as an empty string, and
	 * loadBackgroundPicture turns an empty string back into null.
	 */
	private Bitmap mBackgroundPicture = null;
	
	// dimm
	private Paint mPaintDimm;
	
	private Paint mPaint;
	
	private Context mContext;
	private SharedIO mSharedIO;
	
	/**
	 * Leaves the paints, context and SharedIO null, so the color setters, setAlpha, setAntiAlias,
	 * load and save throw NullPointerException on an instance built this way.
	 */
	public BackgroundBean() {
	}
	
	public BackgroundBean(Context context) {
		mContext = context;
		mSharedIO = new SharedIO(context);
		
		mPaint = new Paint();
		mPaint.setColor(mBackgroundColor);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		
		mPaintDimm = new Paint();
		mPaintDimm.setColor(mBackgroundColorDimm);
		mPaintDimm.setAntiAlias(true);
		mPaintDimm.setStyle(Paint.Style.FILL);		
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.mBackgroundColor = backgroundColor;
		// Paint.setColor also sets the alpha from the color, so this undoes any earlier setAlpha
		// on this paint.
		mPaint.setColor(mBackgroundColor);
	}

	public int getBackgroundColorDimm() {
		return mBackgroundColorDimm;
	}

	public void setBackgroundColorDimm(int backgroundColorDimm) {
		this.mBackgroundColorDimm = backgroundColorDimm;
		mPaintDimm.setColor(mBackgroundColorDimm);
	}

	public Bitmap getBackgroundPicture() {
		return mBackgroundPicture;
	}

	public void setBackgroundPicture(Bitmap backgroundPicture) {
		this.mBackgroundPicture = backgroundPicture;		
	}

	public Paint getPaintDimm() {
		return mPaintDimm;
	}

	public void setPaintDimm(Paint paintDimm) {
		// Replaces the paint object, and the stored dimmed color is not pushed into it; later
		// setBackgroundColorDimm, setAlpha and setAntiAlias calls act on the new paint.
		this.mPaintDimm = paintDimm;
	}

	public Paint getPaint() {
		return mPaint;
	}

	public void setPaint(Paint paint) {
		this.mPaint = paint;
	}

	/**
	 * Applies to both paints, as the watch face's ambient and mute modes need.
	 */
	public void setAntiAlias(boolean antiAlias) {
		mPaint.setAntiAlias(antiAlias);
		mPaintDimm.setAntiAlias(antiAlias);
	}

	public void setAlpha(int alpha) {
		// Changes only the alpha of both paints and keeps their RGB; a later color setter or
		// load() overwrites it with the color's own alpha.
		mPaint.setAlpha(alpha);
		mPaintDimm.setAlpha(alpha);
	}
	
	public void save(){
		Log.d(TAG, "saveBackgroundSettings");
		// These keys match the ones load() reads; the picture goes under its own key through
		// saveBackgroundPicture.
		mSharedIO.write("battery", "backgroundColor", mBackgroundColor);
		mSharedIO.write("battery", "backgroundColorDimm", mBackgroundColorDimm);
	}
	
	public void saveBackgroundPicture(){
		Log.d(TAG, "saveBackgroundPicture mBackgroundPicture: " + mBackgroundPicture);
		String base64 = "";
		if(mBackgroundPicture != null){
			// A null picture is stored as an empty string, which loadBackgroundPicture reads back
			// as no picture.
			base64 = encodeTobase64(mBackgroundPicture);
		}
		mSharedIO.write("battery", "backgroundPicture", base64);
	}
	
	public void load(){
		Log.d(TAG, "loadBackgroundSettings");
		mBackgroundColor = mSharedIO.read("battery", "backgroundColor", Color.BLACK);
		mBackgroundColorDimm = mSharedIO.read("battery", "backgroundColorDimm", Color.BLACK);
		
		// Re-applies style and anti-aliasing as well as color, so any earlier setAntiAlias(false)
		// or setAlpha on these paints is overwritten.
		mPaint.setColor(mBackgroundColor);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		
		mPaintDimm.setColor(mBackgroundColorDimm);
		mPaintDimm.setAntiAlias(true);
		mPaintDimm.setStyle(Paint.Style.FILL);
	}
	
	public void loadBackgroundPicture(){
		Log.d(TAG, "loadBackgroundPicture");
		String base64 = mSharedIO.read("battery", "backgroundPicture", "");
		// A missing key also yields the empty default, so both an unset picture and a cleared
		// picture give null.
		if(base64.equals("") || base64 == null){
			mBackgroundPicture = null;
		} else {
			mBackgroundPicture = decodeBase64(base64);
		}		
	}
	
	public static String encodeTobase64(Bitmap image) {
		Log.d(TAG, "encodeTobase64 image=" + image);
		String imageEncoded;
		if (image == null) {
			Log.e(TAG, "encodeTobase64 image is null");
			imageEncoded = "";
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// JPEG at quality 40 drops any transparency and loses detail, so the stored image does
			// not exactly match the bitmap passed in.
			image.compress(Bitmap.CompressFormat.JPEG, 40, baos);
			byte[] b = baos.toByteArray();
			// Base64.DEFAULT inserts line breaks; decodeBase64 decodes with flag 0, which is the
			// same DEFAULT mode.
			imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
			Log.e("LOOK", imageEncoded);
		}
		return imageEncoded;
	}

	public static Bitmap decodeBase64(String input) {
		Log.d(TAG, "decodeBase64 input=" + input);

		if (input == null) {
			Log.e(TAG, "decodeBase64 input is null");
			return null;
		} else {
			// Base64.decode throws IllegalArgumentException on malformed input, and
			// decodeByteArray returns null when the bytes are not a decodable image.
			byte[] decodedByte = Base64.decode(input, 0);
			return BitmapFactory
					.decodeByteArray(decodedByte, 0, decodedByte.length);
		}
	}
	
	public void removeBackgroundPicture(){
		Log.d(TAG, "removeBackgroundPicture");		
		// Deletes only the temp.jpg file; the Base64 copy written by saveBackgroundPicture and the
		// in-memory mBackgroundPicture are left as they are.
		File f = new File(Settings.BACKGROUND_PICTURE_PATH + "/temp.jpg");
		if(f.exists()){
			f.delete();
		}
	}
	
	public Drawable loadBackgroundDrawable(){
		Log.d(TAG, "loadBackgroundPicture");
		// Without mounted external storage nothing is read and null is returned.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			final File dir = new File(Settings.BACKGROUND_PICTURE_PATH);
	        if(!dir.exists()) {
	            // A missing directory is created and the method returns null, because the file
	            // cannot be there yet.
	            dir.mkdirs();
	        } else {
	        	File f = new File(Settings.BACKGROUND_PICTURE_PATH + "/temp.jpg");
	    		if(f.exists()){
	    			// Wraps the decoded file with the context's resources, so the drawable's
	    			// density follows the device.
	    			return new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeFile(Settings.BACKGROUND_PICTURE_PATH + "/temp.jpg"));
	    		}
	        }
		}
		return null;
	}
	
	/**
	 * Makes the same storage, directory and file checks as loadBackgroundDrawable but returns the
	 * raw bitmap, or null when BitmapFactory cannot decode the file.
	 */
	public Bitmap loadBackgroundBitmap(){
		Log.d(TAG, "loadBackgroundPicture");
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			final File dir = new File(Settings.BACKGROUND_PICTURE_PATH);
	        if(!dir.exists()) {
	            dir.mkdirs();
	        } else {
	        	File f = new File(Settings.BACKGROUND_PICTURE_PATH + "/temp.jpg");
	    		if(f.exists()){
	    			return BitmapFactory.decodeFile(Settings.BACKGROUND_PICTURE_PATH + "/temp.jpg");
	    		}
	        }
		}
		return null;
	}
}
