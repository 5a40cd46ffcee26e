/*
 * Holds a battery screen's look and its last battery reading in memory. The look covers the
 * outline stroke, the time text, the date text and the background, and each color has a normal and
 * a dimmed value. The save and load methods copy groups of fields to and from the "battery" store
 * of a SharedIO, with one key per field. Each style load falls back to the value the constructor
 * sets, so a store that was never written gives the same screen as a new object. The background
 * picture is kept in two places: as a Base64 JPEG string in the store, and as a temp.jpg file on
 * external storage.
 */
package kr.co.lorberix.battery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;

import kr.co.lorberix.battery.bean.BackgroundBean;
import kr.co.lorberix.battery.bean.DateBean;
import kr.co.lorberix.battery.bean.StrokeBean;
import kr.co.lorberix.battery.bean.TimeBean;

/**
 * One instance holds one copy of every value. Setters change only memory, and nothing reaches the
 * store until one of the save methods runs.
 */
public class Settings
{
	private final static String TAG = "Settings";
	
	/**
	 * Built once, when the class loads, from the external storage root. The temp.jpg file inside
	 * it is the only file the picture-file methods read or delete.
	 */
	public static final String BACKGROUND_PICTURE_PATH = Environment.getExternalStorageDirectory() + "/battery";

	/**
	 * Created in the constructor with the given context. Every save and load method goes through
	 * it.
	 */
	private SharedIO mSharedIO;
	private Context mContext;

	
	/**
	 * The constructor does not set these four, so they start as null, 0, 0 and 0f until a setter
	 * or a battery load runs.
	 */
	private String mModel;
	private int mLevel;
	private int mScale;
	private float mBatteryPct;

	private int mStrokeMargin;
	private int mStrokeWidth;
	private int mStrokeColor;
	/**
	 * Each color with a Dimm twin is stored under its own key, the normal key plus the suffix
	 * "Dimm", and is saved and loaded together with its normal color.
	 */
	private int mStrokeColorDimm;
	private int mTimeFontType;
	private int mTimeFormat;
	private int mTimeColor;
	private int mTimeColorDimm;
	private boolean mDisplaySeconds;
	private int mDateFontType;
	private int mDateFormat;
	private int mDateColor;
	private int mDateColorDimm;
	private int mBackgroundColor;
	private int mBackgroundColorDimm;
	/**
	 * Null means there is no picture. saveBackgroundPicture writes an empty string in that case,
	 * and loadBackgroundPicture turns an empty string back into null.
	 */
	private Bitmap mBackgroundPicture;

	private int mTimeSize;
	private int mDateSize; 
	private int mTimeTextMargin;
	private int mDateTextMargin; 
	private int mSecondsTextMargin;

	private boolean isDimmed;

	private String mTime;
	private String mDate;
	private int mSeconds;
	private String[] mFonts;

	/**
	 * Made once with this object's context and handed out by the getters below, which re-load
	 * them from the stored values on each call. A picture or sizes set on a bean stay.
	 */
	private StrokeBean mStrokeBean;
	private TimeBean mTimeBean;
	private DateBean mDateBean;
	private BackgroundBean mBackgroundBean;
	
	/**
	 * Sets only defaults and does not read the store, so callers must run a load method to see
	 * saved values. The defaults match the fallbacks used by the load methods, for example a
	 * stroke margin of 12 and a width of 8.
	 */
	public Settings(Context context)
	{
		Log.d(TAG, "Settings");
		
		mStrokeMargin = 12;
		mStrokeWidth = 8;
		mStrokeColor = Color.WHITE;
		mStrokeColorDimm = Color.WHITE;
		mTimeFontType = 9;
		mTimeFormat = 0;
		mTimeColor = Color.WHITE;
		mTimeColorDimm = Color.WHITE;
		mDisplaySeconds = false;
		mDateFontType = 9;
		mDateFormat = 0;
		mDateColor = Color.WHITE;
		mDateColorDimm = Color.WHITE;
		mBackgroundColor = Color.BLACK;
		mBackgroundColorDimm = Color.BLACK;
		mBackgroundPicture = null;
		

		mTimeSize = 76;
		mDateSize = 20;
		mTimeTextMargin = 10;
		mDateTextMargin = 34; 
		mSecondsTextMargin = 4;

		isDimmed = false;
		
		mSharedIO = new SharedIO(context);

		// Kept for the beans and for loadBackgroundDrawable, which needs its resources to wrap the
		// bitmap.
		mContext = context;
	}

	
	public int getStrokeMargin()
	{
		return mStrokeMargin;
	}
	
	public void setStrokeMargin(int strokeMargin)
	{
		this.mStrokeMargin = strokeMargin;
	}
	
	public int getStrokeWidth()
	{
		return mStrokeWidth;
	}
	
	public void setStrokeWidth(int strokeWidth)
	{
		this.mStrokeWidth = strokeWidth;
	}
	
	public int getStrokeColor()
	{
		return mStrokeColor;
	}
	
	public void setStrokeColor(int strokeColor)
	{
		this.mStrokeColor = strokeColor;
	}
	
	public int getStrokeColorDimm()
	{
		return mStrokeColorDimm;
	}
	
	public void setStrokeColorDimm(int strokeColorDimm)
	{
		this.mStrokeColorDimm = strokeColorDimm;
	}
	
	public int getTimeFormat()
	{
		return mTimeFormat;
	}

	public int getTimeColorDimm()
	{
		return mTimeColorDimm;
	}

	public void setTimeColorDimm(int timeColorDimm)
	{
		this.mTimeColorDimm = timeColorDimm;
	}
	
	public int getTimeColor()
	{
		return mTimeColor;
	}

	public void setTimeColor(int timeColor)
	{
		this.mTimeColor = timeColor;
	}
	
	public void setTimeFormat(int timeFormat)
	{
		this.mTimeFormat = timeFormat;
	}

	public int getTimeFontType()
	{
		return mTimeFontType;
	}

	public void setTimeFontType(int timeFontType)
	{
		this.mTimeFontType = timeFontType;
	}

	public boolean isDisplaySeconds()
	{
		return mDisplaySeconds;
	}

	public void setDisplaySeconds(boolean displaySeconds)
	{
		this.mDisplaySeconds = displaySeconds;
	}

	public int getDateColorDimm()
	{
		return mDateColorDimm;
	}

	public void setDateColorDimm(int dateColorDimm)
	{
		this.mDateColorDimm = dateColorDimm;
	}

	public int getDateColor()
	{
		return mDateColor;
	}

	public void setDateColor(int dateColor)
	{
		this.mDateColor = dateColor;
	}

	public int getDateFormat()
	{
		return mDateFormat;
	}

	public void setDateFormat(int dateFormat)
	{
		this.mDateFormat = dateFormat;
	}

	public int getDateFontType()
	{
		return mDateFontType;
	}

	public void setDateFontType(int dateFontType)
	{
		this.mDateFontType = dateFontType;
	}

	public int getBackgroundColor()
	{
		return mBackgroundColor;
	}

	public void setBackgroundColor(int backgroundColor)
	{
		this.mBackgroundColor = backgroundColor;
	}
	
	public int getBackgroundColorDimm()
	{
		return mBackgroundColorDimm;
	}

	public void setBackgroundColorDimm(int backgroundColorDimm)
	{
		this.mBackgroundColorDimm = backgroundColorDimm;
	}
	
	/**
	 * Keeps the given reference as it is. Nothing is stored until saveBackgroundPicture runs.
	 */
	public void setBackgroundPicture(Bitmap backgroundPicture)
	{
		this.mBackgroundPicture = backgroundPicture;
	}
	
	public Bitmap getBackgroundPicture()
	{
		return mBackgroundPicture;
	}
	
	/**
	 * Deletes only the temp.jpg file. The stored Base64 string and mBackgroundPicture are left as
	 * they are, so loadBackgroundPicture can still restore a picture afterwards.
	 */
	public void removeBackgroundPicture()
	{
		Log.d(TAG, "removeBackgroundPicture");

		File f1 = new File(BACKGROUND_PICTURE_PATH + "/temp.jpg");
    	if(f1.exists())
		{
    		f1.delete();
		}
	}
	
	/**
	 * Returns null in three cases: the storage is not mounted, the folder did not exist yet (this
	 * call creates it), or temp.jpg is absent.
	 */
	public Drawable loadBackgroundDrawable()
	{
		
		Log.d(TAG, "loadBackgroundPicture");
		Drawable background = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File f = new File(BACKGROUND_PICTURE_PATH);
			
			// Create the picture directory on first use; otherwise load the stored picture if present
			if(f.exists() == false)
			{
				f.mkdirs();
			} else
			{
		    	File f1 = new File(BACKGROUND_PICTURE_PATH + "/temp.jpg");
		    	if(f1.exists())
				{
	  			    // BitmapFactory.decodeFile returns null for a file it cannot decode, and that
	  			    // null then goes into the drawable.
	  			    Bitmap selectedImage = BitmapFactory.decodeFile(BACKGROUND_PICTURE_PATH + "/temp.jpg");
	  			    background = new BitmapDrawable( mContext.getResources(), selectedImage);
				}
			}
		}
		
	    return background;
	}
	
	/**
	 * Follows the same mount, folder and file checks as loadBackgroundDrawable, but returns the
	 * decoded bitmap itself. The result is null in the same cases, and also when the file cannot
	 * be decoded.
	 */
	public Bitmap loadBackgroundBitmap()
	{
		Log.d(TAG, "loadBackgroundPicture");
		Bitmap selectedImage = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File f = new File(BACKGROUND_PICTURE_PATH);
			
			if(f.exists() == false)
			{
				f.mkdirs();
			} else
			{
		    	File f1 = new File(BACKGROUND_PICTURE_PATH + "/temp.jpg");
		    	if(f1.exists())
				{
	  			    selectedImage = BitmapFactory.decodeFile(BACKGROUND_PICTURE_PATH + "/temp.jpg");
				}
			}
		}
		
	    return selectedImage;
	}

	public StrokeBean getStrokeBean()
	{
		if(mStrokeBean == null)
		{
			mStrokeBean = new StrokeBean(mContext);
		}
		mStrokeBean.load();
		return mStrokeBean;
	}

	public TimeBean getTimeBean()
	{
		if(mTimeBean == null)
		{
			mTimeBean = new TimeBean(mContext);
		}
		mTimeBean.load();
		return mTimeBean;
	}

	public DateBean getDateBean()
	{
		if(mDateBean == null)
		{
			mDateBean = new DateBean(mContext);
		}
		mDateBean.load();
		return mDateBean;
	}

	public BackgroundBean getBackgroundBean()
	{
		if(mBackgroundBean == null)
		{
			mBackgroundBean = new BackgroundBean(mContext);
		}
		mBackgroundBean.load();
		return mBackgroundBean;
	}

	public int getLevel()
	{
		return mLevel;
	}

	public void setLevel(int level)
	{
		this.mLevel = level;
	}
	
	public int getScale()
	{
		return mScale;
	}

	public void setScale(int scale)
	{
		this.mScale = scale;
	}
	
	public String getModel()
	{
		return mModel;
	}

	public void setModel(String model)
	{
		this.mModel = model;
	}
	
	public float getBatteryPct()
	{
		return mBatteryPct;
	}

	/**
	 * Stores the percent exactly as given. No check ties it to level and scale.
	 */
	public void setBatteryPct(float batteryPct)
	{
		Log.d(TAG, "setBatteryPct mBatteryPct: " + batteryPct);
		this.mBatteryPct = batteryPct;
	}
	
	/**
	 * Writes the four reading keys that saveSettings also writes, so whichever of the two runs
	 * last wins.
	 */
	public void saveBatteryLevel()
	{
		Log.d(TAG, "saveBatteryLevel");
    	mSharedIO.write("battery", "model", mModel);
    	mSharedIO.write("battery", "level", mLevel);
    	mSharedIO.write("battery", "scale", mScale);
    	mSharedIO.write("battery", "batteryPct", mBatteryPct);
	}
	
	/**
	 * If nothing was saved yet, the model comes back as an empty string rather than the null it
	 * holds before any load, and level, scale and percent come back as 0.
	 */
	public void loadBatteryLevel()
	{
    	mModel = mSharedIO.read("battery", "model", "");
    	mLevel = mSharedIO.read("battery", "level", 0);
    	mScale = mSharedIO.read("battery", "scale", 0);
    	mBatteryPct = mSharedIO.read("battery", "batteryPct", 0f);
    	
    	Log.d(TAG, "loadBatteryLevel model: " + mModel + ", level: " + mLevel + ", scale: " + mScale + ", batteryPct: " + mBatteryPct);

	}
	
	/**
	 * Writes the same four stroke keys as saveSettings. The values in memory overwrite whatever is
	 * stored.
	 */
	public void saveStrokeSettings()
	{
		Log.d(TAG, "saveStrokeSettings");
    	mSharedIO.write("battery", "strokeMargin", mStrokeMargin);
    	mSharedIO.write("battery", "strokeWidth", mStrokeWidth);
    	mSharedIO.write("battery", "strokeColor", mStrokeColor);
    	mSharedIO.write("battery", "strokeColorDimm", mStrokeColorDimm);

	}
	
	public void loadStrokeSettings()
	{
		Log.d(TAG, "loadStrokeSettings");

		// These fallbacks repeat the constructor's values, so a missing key gives a 12 margin, an
		// 8 width and white colors.
		mStrokeMargin = mSharedIO.read("battery", "strokeMargin", 12);
		mStrokeWidth = mSharedIO.read("battery", "strokeWidth", 8);
		mStrokeColor = mSharedIO.read("battery", "strokeColor", Color.WHITE);
		mStrokeColorDimm = mSharedIO.read("battery", "strokeColorDimm", Color.WHITE);
	}
	
	/**
	 * The seconds flag is saved here as a boolean next to the time font, format and colors.
	 */
	public void saveTimeSettings()
	{
		Log.d(TAG, "saveTimeSettings");
		
    	mSharedIO.write("battery", "timeFontType", mTimeFontType);
    	mSharedIO.write("battery", "timeFormat", mTimeFormat);
    	mSharedIO.write("battery", "displaySeconds", mDisplaySeconds);
    	mSharedIO.write("battery", "timeColor", mTimeColor);
    	mSharedIO.write("battery", "timeColorDimm", mTimeColorDimm);

	}
	
	public void loadTimeSettings()
	{
		Log.d(TAG, "loadTimeSettings");

		// A missing key gives font type 9, format 0, seconds off and white colors, the same as the
		// constructor.
		mTimeFontType = mSharedIO.read("battery", "timeFontType", 9);
		mTimeFormat = mSharedIO.read("battery", "timeFormat", 0);
		mDisplaySeconds = mSharedIO.read("battery", "displaySeconds", false);
		mTimeColor = mSharedIO.read("battery", "timeColor", Color.WHITE);
		mTimeColorDimm = mSharedIO.read("battery", "timeColorDimm", Color.WHITE);
	}
	
	/**
	 * Writes the date font, format and both date colors under their own keys.
	 */
	public void saveDateSettings()
	{
		Log.d(TAG, "saveDateSettings");
		
    	mSharedIO.write("battery", "dateFontType", mDateFontType);
    	mSharedIO.write("battery", "dateFormat", mDateFormat);
    	mSharedIO.write("battery", "dateColor", mDateColor);
    	mSharedIO.write("battery", "dateColorDimm", mDateColorDimm);

	}
	
	public void loadDateSettings()
	{
		Log.d(TAG, "loadDateSettings");

		// A missing key gives font type 9, format 0 and white colors.
		mDateFontType = mSharedIO.read("battery", "dateFontType", 9);
		mDateFormat = mSharedIO.read("battery", "dateFormat", 0);
		mDateColor = mSharedIO.read("battery", "dateColor", Color.WHITE);
		mDateColorDimm = mSharedIO.read("battery", "dateColorDimm", Color.WHITE);
	}
	
	/**
	 * Writes only the two colors. The picture has its own save because it is encoded as a string.
	 */
	public void saveBackgroundSettings()
	{
		Log.d(TAG, "saveBackgroundSettings");
		
    	mSharedIO.write("battery", "backgroundColor", mBackgroundColor);
    	mSharedIO.write("battery", "backgroundColorDimm", mBackgroundColorDimm);

	}
	
	/**
	 * Example: with no picture, the empty string is written, and the next loadBackgroundPicture
	 * sets the field back to null. With a bitmap, the stored string is a JPEG at quality 40, so a
	 * saved and reloaded picture loses detail.
	 */
	public void saveBackgroundPicture()
	{
		Log.d(TAG, "saveBackgroundPicture mBackgroundPicture: " + mBackgroundPicture);

		String imageBase64 = "";
		if(mBackgroundPicture != null)
		{
			imageBase64 = encodeTobase64(mBackgroundPicture);
		} 
		mSharedIO.write("battery", "backgroundPicture", imageBase64);
	}
	
	public void loadBackgroundSettings()
	{
		Log.d(TAG, "loadBackgroundSettings");
		
		// A missing key gives black for both the normal and the dimmed background.
		mBackgroundColor = mSharedIO.read("battery", "backgroundColor", Color.BLACK);
		mBackgroundColorDimm = mSharedIO.read("battery", "backgroundColorDimm", Color.BLACK);
	}
	
	/**
	 * The fallback for a missing key is the empty string, so a store where no picture was ever
	 * saved leaves the field null. Any other stored text is decoded.
	 */
	public void loadBackgroundPicture()
	{
		Log.d(TAG, "loadBackgroundPicture");
		
		String imagebase64 = mSharedIO.read("battery", "backgroundPicture", "");
		if(imagebase64.equals("") || imagebase64 == null)
		{
			mBackgroundPicture = null;
		} else
		{
			mBackgroundPicture = decodeBase64(imagebase64);
		}
	}
	
	/**
	 * Writes every key of the stroke, time, date, background-color and battery groups in one pass.
	 * The picture key is left as it was; only saveBackgroundPicture writes it.
	 */
	public void saveSettings()
	{
		Log.d(TAG, "saveSettings");
		
    	mSharedIO.write("battery", "strokeMargin", mStrokeMargin);
    	mSharedIO.write("battery", "strokeWidth", mStrokeWidth);
    	mSharedIO.write("battery", "strokeColor", mStrokeColor);
    	mSharedIO.write("battery", "strokeColorDimm", mStrokeColorDimm);
    	mSharedIO.write("battery", "timeFontType", mTimeFontType);
    	mSharedIO.write("battery", "timeFormat", mTimeFormat);
    	mSharedIO.write("battery", "timeColor", mTimeColor);
    	mSharedIO.write("battery", "timeColorDimm", mTimeColorDimm);
    	mSharedIO.write("battery", "displaySeconds", mDisplaySeconds);
    	mSharedIO.write("battery", "dateFontType", mDateFontType);
    	mSharedIO.write("battery", "dateFormat", mDateFormat);
    	mSharedIO.write("battery", "dateColor", mDateColor);
    	mSharedIO.write("battery", "dateColorDimm", mDateColorDimm);
    	mSharedIO.write("battery", "backgroundColor", mBackgroundColor);
    	mSharedIO.write("battery", "backgroundColorDimm", mBackgroundColorDimm);
    	mSharedIO.write("battery", "model", mModel);
    	mSharedIO.write("battery", "level", mLevel);
    	mSharedIO.write("battery", "scale", mScale);
    	mSharedIO.write("battery", "batteryPct", mBatteryPct);
	}
	
	/**
	 * Reads the same keys with the same fallbacks as the group loads. The picture is not read
	 * here.
	 */
	public void loadSettings()
	{
		Log.d(TAG, "loadSettings");

		mStrokeMargin = mSharedIO.read("battery", "strokeMargin", 12);
		mStrokeWidth = mSharedIO.read("battery", "strokeWidth", 8);
		mStrokeColor = mSharedIO.read("battery", "strokeColor", Color.WHITE);
		mStrokeColorDimm = mSharedIO.read("battery", "strokeColorDimm", Color.WHITE);
		mTimeFontType = mSharedIO.read("battery", "timeFontType", 9);
		mTimeFormat = mSharedIO.read("battery", "timeFormat", 0);
		mTimeColor = mSharedIO.read("battery", "timeColor", Color.WHITE);
		mTimeColorDimm = mSharedIO.read("battery", "timeColorDimm", Color.WHITE);
		mDisplaySeconds = mSharedIO.read("battery", "displaySeconds", false);
		mDateFontType = mSharedIO.read("battery", "dateFontType", 9);
		mDateFormat = mSharedIO.read("battery", "dateFormat", 0);
		mDateColor = mSharedIO.read("battery", "dateColor", Color.WHITE);
		mDateColorDimm = mSharedIO.read("battery", "dateColorDimm", Color.WHITE);
		mBackgroundColor = mSharedIO.read("battery", "backgroundColor", Color.BLACK);
		mBackgroundColorDimm = mSharedIO.read("battery", "backgroundColorDimm", Color.BLACK);
		mModel = mSharedIO.read("battery", "model", "");
    	mLevel = mSharedIO.read("battery", "level", 0);
    	mScale = mSharedIO.read("battery", "scale", 0);
    	mBatteryPct = mSharedIO.read("battery", "batteryPct", 0f);
	}
	
    /**
     * Null input is logged and gives an empty string, the same value the picture save uses for "no
     * picture". Otherwise the bitmap is compressed to JPEG and Base64-encoded.
     */
    public static String encodeTobase64(Bitmap image)
    {
    	Log.d(TAG, "encodeTobase64 image=" + image);
    	String imageEncoded;
    	if(image == null)
    	{
    		Log.e(TAG, "encodeTobase64 image is null");
    		imageEncoded = "";
    	} else
    	{
    		ByteArrayOutputStream baos = new  ByteArrayOutputStream();
    		// Quality 40 of 100 makes the stored string smaller at the cost of detail. JPEG keeps
    		// no transparency.
    		image.compress(Bitmap.CompressFormat.JPEG,40, baos);
    		byte[] b = baos.toByteArray();
    		// DEFAULT wraps the output in lines. The decode below uses the same flag, so it reads
    		// them back.
    		imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);
    		Log.e("LOOK", imageEncoded);
    	}
    	
    	
    	return imageEncoded;
    }

    /**
     * Null input is logged and gives a null bitmap. Any other input is Base64-decoded with flag 0,
     * which is Base64.DEFAULT, to match encodeTobase64.
     */
    public static Bitmap decodeBase64(String input)
    {
    	Log.d(TAG, "decodeBase64 input=" + input);

    	Bitmap bitmap;
    	if(input == null)
    	{
    		Log.e(TAG, "decodeBase64 input is null");
    		bitmap = null;
    	} else
    	{    	
    		// Base64.decode throws IllegalArgumentException on text that is not valid Base64. This
    		// method does not catch it.
    		byte[] decodedByte = Base64.decode(input, 0);
    		// BitmapFactory.decodeByteArray returns null when the bytes are not an image it can
    		// read, so the result can be null even for input that is not null.
    		bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    	}
    	
    	return bitmap;
    }
    
}
