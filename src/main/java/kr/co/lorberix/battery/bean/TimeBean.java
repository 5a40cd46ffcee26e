/*
 * Holds the time text's style: a font index, a format number, a seconds flag, a normal and a
 * dimmed color, plus a text size and two margins, mirrored into two centered, anti-aliased text
 * Paints. Fonts come from a resource name array, and the current index plus ".ttf" names the asset
 * the Typeface is built from. This happens in the constructor, setTimeFontType and load. load
 * reads the index, format, seconds flag and both colors through SharedIO and re-applies every
 * paint setting; save writes those five keys back.
 */
package kr.co.lorberix.battery.bean;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.Serializable;

import kr.co.lorberix.battery.R;
import kr.co.lorberix.battery.SharedIO;

public class TimeBean implements Serializable {
	
	/**
	 * Index into the resource font array, with a default of 9; any value set or stored must be a
	 * valid index, or font loading throws.
	 */
	private int mTimeFontType = 9;
	private int mTimeFormat = 0;
	private int mTimeColor = Color.WHITE;
	private int mTimeColorDimm = Color.WHITE;
	/**
	 * This class only stores and returns the flag.
	 */
	private boolean mDisplaySeconds = false;
	
	/**
	 * Reaches the paints only through the constructor and load(); setTextSize alone leaves them
	 * unchanged.
	 */
	private int mTextSize = 76;				// px
	private int mTextMargin = 10;
	/**
	 * A separate margin kept alongside mTextMargin; neither margin is saved by save().
	 */
	private int mSecondsTextMargin = 4;
	
	private Paint mPaint;
	private Paint mPaintDimm;
	
	private Typeface mTypeface;
	
	private String mFonts[];
	
	private Context mContext;
	private SharedIO mSharedIO;
	
	public TimeBean(){
	}
	
	public TimeBean(Context context) {
		mContext = context;
		mSharedIO = new SharedIO(context);
		
		mPaint = new Paint();
		mPaint.setColor(mTimeColor);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(mTextSize);		
		mPaint.setAntiAlias(true);
		
		mPaintDimm = new Paint();
		mPaintDimm.setColor(mTimeColorDimm);
		mPaintDimm.setTextAlign(Paint.Align.CENTER);
		mPaintDimm.setTextSize(mTextSize);		
		mPaintDimm.setAntiAlias(true);
		
		mFonts = context.getResources().getStringArray(R.array.fonts);
		// Built here but attached to the paints only by setTimeFontType or load().
		mTypeface = Typeface.createFromAsset(context.getAssets(), mFonts[mTimeFontType] + ".ttf");
	}	

	public int getTimeFontType() {
		return mTimeFontType;
	}

	public void setTimeFontType(int timeFontType) {
		this.mTimeFontType = timeFontType;
		// Loads a new Typeface from assets on every call and sets it on both paints, so normal and
		// dimmed text use the same font.
		mTypeface = Typeface.createFromAsset(mContext.getAssets(), mFonts[mTimeFontType] + ".ttf");
		mPaint.setTypeface(mTypeface);
		mPaintDimm.setTypeface(mTypeface);
	}

	public int getTimeFormat() {
		return mTimeFormat;
	}

	public void setTimeFormat(int timeFormat) {
		this.mTimeFormat = timeFormat;
	}

	public int getTimeColor() {
		return mTimeColor;
	}

	public void setTimeColor(int timeColor) {
		this.mTimeColor = timeColor;
		// setColor also resets this paint's alpha to the color's alpha, undoing any earlier
		// setAlpha.
		mPaint.setColor(mTimeColor);
	}

	public int getTimeColorDimm() {
		return mTimeColorDimm;
	}

	public void setTimeColorDimm(int timeColorDimm) {
		this.mTimeColorDimm = timeColorDimm;
		mPaintDimm.setColor(mTimeColorDimm);
	}
	
	public boolean isDisplaySeconds() {
		return mDisplaySeconds;
	}

	public void setDisplaySeconds(boolean displaySeconds) {
		this.mDisplaySeconds = displaySeconds;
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
		mPaint.setAlpha(alpha);
		mPaintDimm.setAlpha(alpha);
	}

	public Paint getPaintDimm() {
		return mPaintDimm;
	}

	public void setPaintDimm(Paint paintDimm) {
		this.mPaintDimm = paintDimm;
	}
	
	public Typeface getTypeface() {
		return mTypeface;
	}

	public void setTypeface(Typeface typeface) {
		// Only the field changes; the paints keep whichever typeface they already had.
		this.mTypeface = typeface;
	}

	public int getTextSize() {
		return mTextSize;
	}

	public void setTextSize(int textSize) {
		this.mTextSize = textSize;
	}
	
	public int getTextMargin() {
		return mTextMargin;
	}

	public void setTextMargin(int textMargin) {
		this.mTextMargin = textMargin;
	}

	public int getSecondsTextMargin() {
		return mSecondsTextMargin;
	}

	public void setSecondsTextMargin(int secondsTextMargin) {
		this.mSecondsTextMargin = secondsTextMargin;
	}
	
	public void load(){		
		mTimeFontType = mSharedIO.read("battery", "timeFontType", 9);
		mTimeFormat = mSharedIO.read("battery", "timeFormat", 0);
		// Falls back to false when no value was stored.
		mDisplaySeconds = mSharedIO.read("battery", "displaySeconds", false);
		mTimeColor = mSharedIO.read("battery", "timeColor", Color.WHITE);
		mTimeColorDimm = mSharedIO.read("battery", "timeColorDimm", Color.WHITE);
		
		mPaint.setColor(mTimeColor);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(mTextSize);		
		mPaint.setAntiAlias(true);
		
		mPaintDimm.setColor(mTimeColorDimm);
		mPaintDimm.setTextAlign(Paint.Align.CENTER);
		mPaintDimm.setTextSize(mTextSize);		
		mPaintDimm.setAntiAlias(true);
		
		// Rebuilt after the index is read so the paints use the stored font; a stored out-of-range
		// index throws here.
		mTypeface = Typeface.createFromAsset(mContext.getAssets(), mFonts[mTimeFontType] + ".ttf");
		mPaint.setTypeface(mTypeface);
		mPaintDimm.setTypeface(mTypeface);
	}
	
	public void save(){
		// Writes the same five keys load() reads; text size and margins stay in memory only.
		mSharedIO.write("battery", "timeFontType", mTimeFontType);
		mSharedIO.write("battery", "timeFormat", mTimeFormat);
		mSharedIO.write("battery", "displaySeconds", mDisplaySeconds);
		mSharedIO.write("battery", "timeColor", mTimeColor);
		mSharedIO.write("battery", "timeColorDimm", mTimeColorDimm);
	}
}
