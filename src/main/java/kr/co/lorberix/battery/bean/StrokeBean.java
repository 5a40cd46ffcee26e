/*
 * Holds the outline's margin, width and two colors, normal and dimmed, and mirrors width and
 * colors into two anti-aliased STROKE-style Paints. The Context constructor and load() configure
 * both paints from the fields. load first reads all four values through SharedIO, using the field
 * defaults as fallbacks, and save writes the same four keys. The color setters update their paint
 * at once.
 */
package kr.co.lorberix.battery.bean;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.Serializable;

import kr.co.lorberix.battery.SharedIO;

public class StrokeBean implements Serializable {
	
	private static final String TAG = "StrokeBean";
	/**
	 * Kept as a number only; this class never applies it to a paint.
	 */
	private int mStrokeMargin = 12;
	private int mStrokeWidth = 8;
	private int mStrokeColor = Color.WHITE;
	private int mStrokeColorDimm = Color.WHITE;
	
	// for Paint
	private Paint mPaint;
	private Paint mPaintDimm;	
	
	private Context mContext;
	private SharedIO mSharedIO;
	
	/**
	 * Leaves the paints and SharedIO null, so the color setters, setAlpha, setAntiAlias, load and
	 * save need the Context constructor.
	 */
	public StrokeBean(){		
	}
	
	public StrokeBean(Context context){
		mContext = context;
		mSharedIO = new SharedIO(context);
		
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setColor(mStrokeColor);
		mPaint.setAntiAlias(true);
		
		mPaintDimm = new Paint();
		mPaintDimm.setStyle(Paint.Style.STROKE);
		mPaintDimm.setStrokeWidth(mStrokeWidth);
		mPaintDimm.setColor(mStrokeColorDimm);
		mPaintDimm.setAntiAlias(true);
	}

	public void setStrokeMargin(int strokeMargin) {
		this.mStrokeMargin = strokeMargin;
	}

	public int getStrokeMargin() {
		return mStrokeMargin;
	}

	public void setStrokeWidth(int width) {
		// Only the field changes; the paints keep their old stroke width until load() re-applies
		// it.
		this.mStrokeWidth = width;		
	}
	
	public int getStrokeWidth() {
		return mStrokeWidth;
	}

	public void setStrokeColor(int strokeColor) {
		this.mStrokeColor = strokeColor;
		mPaint.setColor(mStrokeColor);
	}
	
	public int getStrokeColor() {
		return mStrokeColor;
	}

	public void setStrokeColorDimm(int strokeColorDimm) {
		this.mStrokeColorDimm = strokeColorDimm;
		mPaintDimm.setColor(mStrokeColorDimm);
	}

	public int getStrokeColorDimm() {
		return mStrokeColorDimm;
	}
	
	public Paint getPaintDimm() {
		return mPaintDimm;
	}

	public void setPaintDimm(Paint paintDimm) {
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
		// Changes only the alpha; setStrokeColor, setStrokeColorDimm or load() reset it to the
		// color's own alpha.
		mPaint.setAlpha(alpha);
		mPaintDimm.setAlpha(alpha);
	}
	
	public void load(){
		mStrokeMargin = mSharedIO.read("battery", "strokeMargin", 12);
		mStrokeWidth = mSharedIO.read("battery", "strokeWidth", 8);
		mStrokeColor = mSharedIO.read("battery", "strokeColor", Color.WHITE);
		mStrokeColorDimm = mSharedIO.read("battery", "strokeColorDimm", Color.WHITE);
		
		mPaint.setStyle(Paint.Style.STROKE);
		// Width and color are re-applied after reading so the paints match the loaded fields; this
		// also resets any earlier alpha or anti-alias change.
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setColor(mStrokeColor);
		mPaint.setAntiAlias(true);
		
		mPaintDimm.setStyle(Paint.Style.STROKE);
		mPaintDimm.setStrokeWidth(mStrokeWidth);
		mPaintDimm.setColor(mStrokeColorDimm);
		mPaintDimm.setAntiAlias(true);
	}
	
	public void save() {
		mSharedIO.write("battery", "strokeMargin", mStrokeMargin);
		mSharedIO.write("battery", "strokeWidth", mStrokeWidth);
		mSharedIO.write("battery", "strokeColor", mStrokeColor);
		mSharedIO.write("battery", "strokeColorDimm", mStrokeColorDimm);		
	}
}
