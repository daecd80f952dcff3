/*
 * Static helpers for number text and device state. Formatting and parsing share one DecimalFormat
 * with fixed comma grouping and dot decimal separators, so the results do not follow the device
 * locale. The network checks ask ConnectivityManager whether a given network or the active one is
 * connected, and the remaining checks query ActivityManager and TelephonyManager.
 */
package vn.com.welrinix.library.core;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;

public class Helper {

	private static final DecimalFormat decimalFormat;

	static {
		DecimalFormatSymbols symbol = new DecimalFormatSymbols();
		symbol.setGroupingSeparator(',');
		symbol.setDecimalSeparator('.');
		// "#,###.##" groups thousands and keeps at most two fraction digits, so 1234567.891
		// formats as "1,234,567.89" and 5.0 as "5".
		decimalFormat = new DecimalFormat("#,###.##", symbol);
	}

	public static String format(Number value) {
		return value == null ? null : decimalFormat.format(value);
	}

	public static Number parseNumber(String value) throws ParseException {
		// parse reads the longest valid prefix, so "1,234abc" gives 1234. Text that does not start
		// with a number throws ParseException, and a null value throws NullPointerException at
		// trim.
		return decimalFormat.parse(value.trim());
	}

	public static Integer parseInteger(String value) throws ParseException {
		// intValue drops any fraction, so "12.9" gives 12.
		return parseNumber(value).intValue();
	}

	private static NetworkInfo getNetworkInfo(Context context, int type) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getNetworkInfo(type);
	}

	public static boolean isWifiAvailable(Context context) {
		NetworkInfo info = getNetworkInfo(context, ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public static boolean isMobileAvailable(Context context) {
		NetworkInfo info = getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnected();
	}

	public static boolean haveInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@SuppressWarnings("deprecation")
	public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The device id, or null when the device has none or refuses it.
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return manager.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}
}
