/*
 * Holds a device model name and a battery level, scale and percentage as plain values, saved and
 * restored through SharedIO with one key each. Nothing here computes the percentage from level and
 * scale; each value is kept exactly as set. The no-argument constructor leaves SharedIO null, so
 * load and save need an instance built with a Context.
 */
package kr.co.lorberix.battery.bean;

import android.content.Context;

import java.io.Serializable;

import kr.co.lorberix.battery.SharedIO;

public class StatusBean implements Serializable {
	
	private String mModel;
	private int mLevel;
	private int mScale;
	private float mBatteryPct;
	
	private Context mContext;
	private SharedIO mSharedIO;
	
	public StatusBean(){
		
	}
	
	public StatusBean(Context context) {
		mContext = context;
		mSharedIO = new SharedIO(context);
	}

	public String getModel() {
		return mModel;
	}

	public void setModel(String model) {
		this.mModel = model;
	}

	public int getLevel() {
		return mLevel;
	}

	public void setLevel(int level) {
		this.mLevel = level;
	}

	public int getScale() {
		return mScale;
	}

	public void setScale(int scale) {
		this.mScale = scale;
	}

	public float getBatteryPct() {
		return mBatteryPct;
	}

	public void setBatteryPct(float batteryPct) {
		this.mBatteryPct = batteryPct;
	}
	
	public void load(){
		mModel = mSharedIO.read("battery", "model", "");
		mLevel = mSharedIO.read("battery", "level", 0);
		mScale = mSharedIO.read("battery", "scale", 0);
		// Unset keys give an empty model and zeros, so the scale can be 0 after load.
		mBatteryPct = mSharedIO.read("battery", "batteryPct", 0.0f);
	}
	
	public void save(){
		mSharedIO.write("battery", "model", mModel);
		mSharedIO.write("battery", "level", mLevel);
		mSharedIO.write("battery", "scale", mScale);
		mSharedIO.write("battery", "batteryPct", mBatteryPct);
	}
}
