/*
 * Holds the date text's style: a font index, a format number, a normal and a dimmed color, and
 * size and margin values, mirrored into two centered, anti-aliased text Paints. The Context
 * constructor reads the font name array from resources and builds a Typeface from the asset named
 * by the current index plus ".ttf". setDateFontType and load rebuild that Typeface and attach it
 * to both paints. load reads the index, format and both colors through SharedIO and re-applies
 * every paint setting, and save writes the same four keys back.
 */
package kr.co.lorberix.battery.bean;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.Serializable;

import kr.co.lorberix.battery.R;
import kr.co.lorberix.battery.SharedIO;

public class DateBean implements Serializable {
	
	/**
	 * Index into the resource font array; any value set or stored must be within that array's
	 * bounds, or font loading throws ArrayIndexOutOfBoundsException.
	 */
	private int mDateFontType = 9;
	/**
	 * Only stored and returned here; this class does not interpret it.
	 */
	private int mDateFormat = 0;
	private int mDateColor = Color.WHITE;
	private int mDateColorDimm = Color.WHITE;
	
	/**
	 * Applied to both paints only by the constructor and load(); setTextSize alone leaves the
	 * paints unchanged.
	 */
	private int mTextSize = 20;		// px
	private int mTextMargin = 34;
	
	private Paint mPaint;
	private Paint mPaintDimm;
	
	private Typeface mTypeface;
	
	private String mFonts[];
	
	private Context mContext;
	private SharedIO mSharedIO;
	
	public DateBean(){		
	}
	
	public DateBean(Context context) {
		mContext = context;
		mSharedIO = new SharedIO(context);
		
		mPaint = new Paint();
		mPaint.setColor(mDateColor);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(mTextSize);		
		mPaint.setAntiAlias(true);
		
		mPaintDimm = new Paint();
		mPaintDimm.setColor(mDateColorDimm);
		mPaintDimm.setTextAlign(Paint.Align.CENTER);
		mPaintDimm.setTextSize(mTextSize);		
		mPaintDimm.setAntiAlias(true);
		
		mFonts = context.getResources().getStringArray(R.array.fonts);
		// The typeface is built here but attached to the paints only by setDateFontType or load().
		mTypeface = Typeface.createFromAsset(context.getAssets(), mFonts[mDateFontType] + ".ttf");
	}	

	public int getDateFontType() {
		return mDateFontType;
	}

	public void setDateFontType(int dateFontType) {
		this.mDateFontType = dateFontType;
		// Creates a fresh Typeface from assets on every call; createFromAsset throws if the named
		// asset file is missing.
		mTypeface = Typeface.createFromAsset(mContext.getAssets(), mFonts[mDateFontType] + ".ttf");
		mPaint.setTypeface(mTypeface);
		mPaintDimm.setTypeface(mTypeface);
	}

	public int getDateFormat() {
		return mDateFormat;
	}

	public void setDateFormat(int dateFormat) {
		this.mDateFormat = dateFormat;
	}

	public int getDateColorDimm() {
		return mDateColorDimm;
	}

	public void setDateColorDimm(int dateColorDimm) {
		this.mDateColorDimm = dateColorDimm;
		mPaintDimm.setColor(mDateColorDimm);
	}

	public int getDateColor() {
		return mDateColor;
	}

	public void setDateColor(int dateColor) {
		this.mDateColor = dateColor;
		mPaint.setColor(mDateColor);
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
		// Stores the typeface without applying it to either paint.
		this.mTypeface = typeface;
	}
	
	public int getTextMargin() {
		return mTextMargin;
	}

	public void setTextMargin(int textMargin) {
		this.mTextMargin = textMargin;
	}

	public int getTextSize() {
		return mTextSize;
	}

	public void setTextSize(int textSize) {
		this.mTextSize = textSize;
	}
	
	public void load(){
		mDateFontType = mSharedIO.read("battery", "dateFontType", 9);		
		mDateFormat = mSharedIO.read("battery", "dateFormat", 0);
		mDateColor = mSharedIO.read("battery", "dateColor", Color.WHITE);
		mDateColorDimm = mSharedIO.read("battery", "dateColorDimm", Color.WHITE);
		
		mPaint.setColor(mDateColor);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Uses the in-memory mTextSize, because the size is not among the stored values.
		mPaint.setTextSize(mTextSize);		
		mPaint.setAntiAlias(true);
		
		mPaintDimm.setColor(mDateColorDimm);
		mPaintDimm.setTextAlign(Paint.Align.CENTER);
		mPaintDimm.setTextSize(mTextSize);		
		mPaintDimm.setAntiAlias(true);
		
		// Runs after the index is read, so a stored out-of-range index fails here.
		mTypeface = Typeface.createFromAsset(mContext.getAssets(), mFonts[mDateFontType] + ".ttf");
		mPaint.setTypeface(mTypeface);
		mPaintDimm.setTypeface(mTypeface);
	}
	
	public void save(){
		// Writes the same four keys load() reads; text size, margin and typeface are not written.
		mSharedIO.write("battery", "dateFontType", mDateFontType);		
		mSharedIO.write("battery", "dateFormat", mDateFormat);
		mSharedIO.write("battery", "dateColor", mDateColor);
		mSharedIO.write("battery", "dateColorDimm", mDateColorDimm);
	}
}
