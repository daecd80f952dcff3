/*
 * Gives typed reads and writes on the same preferences file as Helper. Failures are caught, so
 * reads return null or false and writes return false. Integer.MIN_VALUE stands in for a stored
 * null integer in both put(Integer) and getInt.
 */
package vn.com.garromex.lenovo.core;

import android.content.Context;
import android.content.SharedPreferences;

import vn.com.garromex.lenovo.ui.YApplication;

public class Preferences {

	/**
	 * Returns the stored object of any type, or null when the key is absent.
	 */
	public static Object get(String key) {
		SharedPreferences preferences = YApplication.getContext()
				.getSharedPreferences(Helper.KEY, Context.MODE_PRIVATE);
		Object value = null;
		try {
			value = preferences.getAll().get(key);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	public static String getString(String key) {
		String value = null;
		SharedPreferences preferences = YApplication.getContext()
				.getSharedPreferences(Helper.KEY, Context.MODE_PRIVATE);
		try {
			// A key holding a non-string value throws a ClassCastException, which is caught, so
			// null is returned.
			value = preferences.getString(key, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	public static boolean getBoolean(String key) {
		boolean value = false;
		SharedPreferences preferences = YApplication.getContext()
				.getSharedPreferences(Helper.KEY, Context.MODE_PRIVATE);
		try {
			value = preferences.getBoolean(key, false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	public static Integer getInt(String key) {
		Integer value = null;
		SharedPreferences preferences = YApplication.getContext()
				.getSharedPreferences(Helper.KEY, Context.MODE_PRIVATE);
		try {
			// Because MIN_VALUE marks null, storing Integer.MIN_VALUE itself also reads back as
			// null.
			int stored = preferences.getInt(key, Integer.MIN_VALUE);
			if (stored != Integer.MIN_VALUE)
				value = stored;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	public static boolean put(String key, String value) {
		boolean result = false;
		SharedPreferences preferences = YApplication.getContext()
				.getSharedPreferences(Helper.KEY, Context.MODE_PRIVATE);
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			// commit writes synchronously; its return value is not checked, so result is true
			// whenever no exception occurs.
			editor.commit();
			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public static boolean put(String key, boolean value) {
		boolean result = false;
		SharedPreferences preferences = YApplication.getContext()
				.getSharedPreferences(Helper.KEY, Context.MODE_PRIVATE);
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, value);
			editor.commit();
			result = true;
		} catch (Exception ex) {
		}
		return result;
	}

	public static boolean put(String key, Integer value) {
		boolean result = false;
		SharedPreferences preferences = YApplication.getContext()
				.getSharedPreferences(Helper.KEY, Context.MODE_PRIVATE);
		if (value == null)
			value = Integer.MIN_VALUE;
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(key, value);
			editor.commit();
			result = true;
		} catch (Exception ex) {
		}
		return result;
	}

}
