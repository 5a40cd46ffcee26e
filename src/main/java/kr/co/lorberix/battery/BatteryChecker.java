/*
 * Reads battery charging and level state for callers, who query it through getters. register
 * attaches a power-connection receiver and a battery-level receiver. unregister detaches and nulls
 * them, so a later register builds fresh ones and a repeated unregister does nothing.
 * getChargeStatus and getCurrentBetteryLevel poll the sticky battery-changed intent on demand, so
 * they yield values without registration. Until something writes them, the getters return 0, false
 * and 0.0.
 */
package kr.co.lorberix.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

/**
 * Keeps the latest charge and level values. They are written by the two inner receivers while
 * registered and by getChargeStatus and getCurrentBetteryLevel when they are called.
 */
public class BatteryChecker {
	private final static String TAG = "BatteryChecker";
	
	
	private Context mContext;
	/**
	 * A BatteryManager status code, or -1 when the extra is missing.
	 */
	private int status;
	private boolean isCharging;
	/**
	 * A BatteryManager plug type, or -1 when the extra is missing.
	 */
	private int chargePlug;
	private boolean usbCharge;
	private boolean acCharge;
	private int level;
	private int scale;
	/**
	 * Level divided by scale, a fraction from 0 to 1 rather than a percentage.
	 */
	private float batteryPct;
	private IntentFilter ifilter;
	private Intent batteryStatus;
	private PowerConnectionReceiver powerConnectionReceiver;
	private BatteryLevelReceiver batteryLevelReceiver;
	
	
	
	public BatteryChecker(Context context) {
		mContext = context;
		powerConnectionReceiver = new PowerConnectionReceiver();
		batteryLevelReceiver = new BatteryLevelReceiver();
	}
	
	public int getStatus() {
		return status;
	}
	
	public boolean isCharging() {
		return isCharging;
	}
	
	public int getChargePlug() {
		return chargePlug;
	}
	
	public boolean getUsbCharge() {
		return usbCharge;
	}
	
	public boolean getAcCharge() {
		return acCharge;
	}
	
	public int getLevel() {
		return level;
	}
	
	public int getScale() {
		return scale;
	}
	
	public float getBatteryPct() {
		return batteryPct;
	}
	
	public void register() {
		Log.d(TAG, "register");
		
		IntentFilter powerConnectionIntentFilter = new IntentFilter();
		powerConnectionIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		powerConnectionIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		
		IntentFilter batteryLevelIntentFilter = new IntentFilter();
		batteryLevelIntentFilter.addAction(Intent.ACTION_BATTERY_LOW);
		batteryLevelIntentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
		// Registering for ACTION_BATTERY_CHANGED makes the system deliver its sticky broadcast at
		// once, so level, scale and batteryPct fill in soon after register.
		batteryLevelIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		
		// Null only after unregister has dropped the receiver.
		if(powerConnectionReceiver == null) {
			Log.d(TAG, "register powerConnectionReceiver is null");
			powerConnectionReceiver = new PowerConnectionReceiver();
		}
		mContext.registerReceiver(powerConnectionReceiver, powerConnectionIntentFilter);
		
		if(batteryLevelReceiver == null) {
			Log.d(TAG, "register batteryLevelReceiver is null");
			batteryLevelReceiver = new BatteryLevelReceiver();
		}
		mContext.registerReceiver(batteryLevelReceiver, batteryLevelIntentFilter);
	}
	
	public void unregister() {
		Log.d(TAG, "unregister");
		
		if(powerConnectionReceiver != null) {
			mContext.unregisterReceiver(powerConnectionReceiver);
			powerConnectionReceiver = null;
		} 
		
		if(batteryLevelReceiver != null) {
			mContext.unregisterReceiver(batteryLevelReceiver);
			batteryLevelReceiver = null;
		}
		
	}
	
	public void getChargeStatus() {
		ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// A null receiver only fetches the sticky battery intent and registers nothing.
		batteryStatus = mContext.registerReceiver(null, ifilter);
		
		status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// Full counts as charging, so a full battery on power gives isCharging true.
		isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
		
		chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		// Wireless or unknown plug types leave both flags false.
		usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
		acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
		
		Log.d(TAG, "getChargeStatus status="+status+", isCharging="+isCharging+", chargePlug="+chargePlug+", usbCharge="+usbCharge+", acCharge="+acCharge);
	}
	
	public void getCurrentBetteryLevel() {
		ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryStatus = mContext.registerReceiver(null, ifilter);
		
		level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		
		// For example, level 57 and scale 100 give 0.57.
		batteryPct = level / (float)scale;
		
		Log.d(TAG, "getCurrentBetteryLevel level="+level+", scale="+scale+", batteryPct="+batteryPct);
	}
	

	public class PowerConnectionReceiver extends BroadcastReceiver {
		private final static String TAG = "PowerConnectionReceiver";
		
	    @Override
	    public void onReceive(Context context, Intent intent) {	    	

	    	// Writes the outer instance's fields, so the last broadcast received decides what the
	    	// getters return. Power broadcasts carry no battery extras, so getChargeStatus reads
	    	// them from the sticky battery broadcast.
	    	getChargeStatus();
			
	    	Log.d(TAG, "onReceive status="+status+", isCharging="+isCharging+", chargePlug="+chargePlug+", usbCharge="+usbCharge+", acCharge="+acCharge);
	    }
	}
	
	public class BatteryLevelReceiver extends BroadcastReceiver {
		private final static String TAG = "BatteryLevelReceiver";
		
	    @Override
	    public void onReceive(Context context, Intent intent) {	    	

	    	// This receiver also gets the low and okay broadcasts, which carry no level extras; the
	    	// last level and scale then stay.
	    	level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, level);
	    	scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, scale);
	    	
	    	// The division uses whatever values were kept, so a low broadcast after level 15 and
	    	// scale 100 still gives 0.15.
	    	batteryPct = level / (float)scale;
			
	    	Log.d(TAG, "onReceive level="+level+", scale="+scale+", batteryPct="+batteryPct);	    	
	    }

	}
}
