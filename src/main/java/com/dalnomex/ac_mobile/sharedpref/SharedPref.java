/*
 * Thin wrapper over one private SharedPreferences file, with a new wrapper made on every
 * getInstance call. Missing strings read as empty text, and missing booleans read as false unless
 * a default is given.
 */
package com.dalnomex.ac_mobile.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的存取
 */
public class SharedPref {

	private final SharedPreferences preferences;

	private SharedPref(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public static SharedPref getInstance(String name, Context context) {
		return new SharedPref(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void putString(String key, String value) {
		// apply updates the in-memory value at once and writes to disk in the background.
		preferences.edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}
}
