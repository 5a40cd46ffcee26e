/*
 * Wraps SharedPreferences so that each call reads or writes one typed value, opening the named
 * preferences file in private mode every time. The prefs field is only a scratch reference that
 * every call overwrites; nothing is cached between calls. Reads catch ClassCastException and
 * return a fixed zero value, and writes commit synchronously.
 */
package kr.co.lorberix.battery;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedIO {
	private SharedPreferences prefs;
	Context context;
	
	/**
	 * Keeps the context for all later calls; SettingsActivity passes itself.
	 */
	public SharedIO(Context context) {
		this.context = context;
	}
	
	public String read(String PrefName, String key, String defValue) {
		prefs = context.getSharedPreferences(PrefName, 
											Context.MODE_PRIVATE);
		// If the key holds another type, ClassCastException is caught and this empty string is
		// returned, not defValue.
		String ret = "";
		try {
			ret = prefs.getString(key, defValue);
		} catch (ClassCastException ex) {
			// stored under another type
        }
		return ret;
	}
	
	public int read(String PrefName, String key, int defValue) {
		prefs = context.getSharedPreferences(PrefName, 
											Context.MODE_PRIVATE);
		// If the key holds a non-int value, the caught ClassCastException leaves 0 here, not
		// defValue.
		int ret = 0;
		try {
			ret = prefs.getInt(key, defValue);
		} catch (ClassCastException ex) {
			// stored under another type
        }
		return ret;
	}
	
	public boolean read(String PrefName, String key, boolean defValue) {
		prefs = context.getSharedPreferences(PrefName, 
											Context.MODE_PRIVATE);
		// A key stored under another type yields false, not defValue.
		boolean ret = false;
		try {
			ret = prefs.getBoolean(key, defValue);
		} catch (ClassCastException ex) {
			// stored under another type
        }
		return ret;
	}
	
	public float read(String PrefName, String key, float defValue) {
		prefs = context.getSharedPreferences(PrefName, 
											Context.MODE_PRIVATE);
		// A key stored under another type yields 0, not defValue.
		float ret = 0;
		try {
			ret = prefs.getFloat(key, defValue);
		} catch (ClassCastException ex) {
			// stored under another type
        }
		return ret;
	}
	
	public void write(String PrefName, String key, String value) {
		prefs = context.getSharedPreferences(PrefName, 
											Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(key, value);
		// commit writes before returning; its boolean success result is not checked.
		prefsEditor.commit();
	}
	
	public void write(String PrefName, String key, int value) {
		prefs = context.getSharedPreferences(PrefName, 
											Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt(key, value);
		prefsEditor.commit();
	}
	
	public void write(String PrefName, String key, boolean value) {
		prefs = context.getSharedPreferences(PrefName, 
											Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean(key, value);
		prefsEditor.commit();
	}
	
	public void write(String PrefName, String key, float value) {
		prefs = context.getSharedPreferences(PrefName, 
											Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putFloat(key, value);
		prefsEditor.commit();
	}
	
}
