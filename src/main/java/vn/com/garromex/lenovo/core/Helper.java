/*
 * Holds static helpers built around the shared preferences file named by KEY: role checks on the
 * stored Position, the access token, and login state that clears the session when incomplete. It
 * also formats and parses numbers with locale-independent separators, converts yyyyMMdd integers
 * to dates and display strings, and runs digit and Luhn checks for IMEI input. Login is the only
 * instance method.
 */
package vn.com.garromex.lenovo.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import vn.com.welrinix.library.core.StringUtils;
import vn.com.garromex.lenovo.ui.YApplication;

public class Helper {

	public static final String KEY = "LENOVO";
	public static final String KEY_LOGIN = "LOGIN";
	private static final String TAG = Helper.class.getName();
	private static DecimalFormat decimalFormat = null;

	static {
		DecimalFormatSymbols symbol = new DecimalFormatSymbols();
		symbol.setGroupingSeparator(',');
		symbol.setDecimalSeparator('.');
		// Fixed separators make output independent of the device locale: 1234567.891 formats as
		// "1,234,567.89".
		decimalFormat = new DecimalFormat("#,###.##", symbol);
	}

	/**
	 * Returns null if the package lookup throws.
	 */
	public static String getVersion() {
		String versionName = null;
		try {
			versionName = YApplication
					.getContext()
					.getPackageManager()
					.getPackageInfo(YApplication.getContext().getPackageName(),
							0).versionName;
		} catch (Exception ex) {
		}

		return versionName;
	}

	/**
	 * The role checks compare the stored Position case-insensitively; a missing value gives false.
	 */
	public static boolean isBM(){
		String Position = Preferences.getString("Position");
		return "BM".equalsIgnoreCase(Position);
	}

    public static boolean isAdmin() {
        String Position = Preferences.getString("Position");
        return "Admin".equalsIgnoreCase(Position);
    }
	
	public static boolean isSup(){
		String Position = Preferences.getString("Position");
		return "Sup".equalsIgnoreCase(Position);
	}

	public static boolean isPc(){
		String Position = Preferences.getString("Position");
		return "pc".equalsIgnoreCase(Position);
	}
	
	public static String getAccessToken() {
		SharedPreferences preferences = YApplication.getContext().getSharedPreferences(Helper.KEY, Context.MODE_PRIVATE);
		return preferences.getString("access_token", null);
	}

	/**
	 * 20240315 becomes "15/03/2024". Unparseable input is returned as its digits, and because
	 * SimpleDateFormat is lenient by default, out-of-range fields roll over.
	 */
	public static String DateToString(int date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String result = null;
		try {
			Date date2 = dateFormat.parse(String.valueOf(date));
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd/MM/yyyy");
			result = dateFormat2.format(date2);
		} catch (ParseException e) {
			result = String.valueOf(date);
		}
		return result;
	}

	public static String format(Double value) {
		return value == null ? null : decimalFormat.format(value);
	}

	public static String format(Integer value) {
		return value == null ? null : decimalFormat.format(value);
	}

	/**
	 * Null or blank input gives null. Parsing stops at the first character that does not fit, so
	 * "1,234.5x" gives 1234.5; input with no leading number throws ParseException.
	 */
	public static Double parseDouble(String value) throws ParseException {
		Double result = null;
		if (!StringUtils.IsNullOrWhiteSpace(value)) {
			Number number = decimalFormat.parse(value);
			if (number != null) {
				result = number.doubleValue();
			}
		}
		return result;
	}

	/**
	 * The fraction is truncated: "1,234.9" gives 1234.
	 */
	public static Integer parseInt(String value) throws ParseException {
		Integer result = null;
		if (!StringUtils.IsNullOrWhiteSpace(value)) {
			Number number = decimalFormat.parse(value);
			if (number != null) {
				result = number.intValue();
			}
		}
		return result;
	}

	/**
	 * Returns null when the digits do not parse as yyyyMMdd.
	 */
	public static java.util.Date AsDate(int date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		java.util.Date result = null;
		try {
			result = dateFormat.parse(String.valueOf(date));
		} catch (ParseException e) {
			result = null;
		}
		return result;
	}

	/**
	 * Returns true only when both EmployeeCode and access_token are non-blank. In any other case
	 * it removes the four session keys before returning false, so calling it can log the user out.
	 */
	public static boolean isLogin() {
		boolean result = false;
		SharedPreferences preferences = YApplication.getContext()
				.getSharedPreferences(KEY, Context.MODE_PRIVATE);

		try {

			String EmployeeCode = preferences.getString("EmployeeCode", null);
			String access_token = preferences.getString("access_token", null);

			if (StringUtils.IsNullOrWhiteSpace(EmployeeCode)
					|| StringUtils.IsNullOrWhiteSpace(access_token)) {
				result = false;
			} else
				return true;
		} catch (Exception e) {
		}

		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("EmployeeCode");
		editor.remove("access_token");
		editor.remove("Levels");
		editor.remove("Position");
		editor.commit();

		return result;
	}

	/**
	 * Writes the username under KEY_LOGIN only; isLogin does not read that key.
	 */
	public boolean Login(String username) {
		boolean result = false;
		try {
			SharedPreferences preferences = YApplication.getContext()
					.getSharedPreferences(KEY, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(KEY_LOGIN, username);

			editor.commit();
			result = true;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return result;
	}

	
	
	/**
	 * Sums the decimal digits, so a doubled digit such as 14 adds 1 + 4 = 5.
	 */
	private static int sumDig(int n)
	{
	    int a = 0;
	    while(n > 0)
	    {
	        a = a + n % 10;
	        n = n / 10;
	    }
	    return a;
	}
	
	// Luhn check of a 15-digit IMEI
	public static boolean checkIMEI(String imeiNumber){
		boolean result = false;
		try{
			if(StringUtils.IsNullOrWhiteSpace(imeiNumber) == false){
				// Parsing to a long drops leading zeros, so input starting with 0 fails the length
				// test, and non-digit input throws and yields false.
				long IMEI = Long.parseLong(imeiNumber);
				String IMEI_String = Long.toString(IMEI);
				if (IMEI_String !=null && IMEI_String.length()==15)
				{
					int sum = 0;
				    int l = 15;
				    // i counts positions from the left while digits are taken from the right; even
				    // positions are doubled, so the rightmost digit (i = 15) is not doubled and
				    // the one before it is.
				    for (int i = l; i >= 1; i--)
				    {
				        int digit = (int) (IMEI % 10);
				        if (i % 2 == 0)
				        {
				            digit = digit * 2;
				        }
				        sum += sumDig(digit);
				        IMEI /= 10;
				    }
				  
				System.out.println("Output : Sum = " + sum);
				
				if(sum%10==0){
					result = true;
					}
					
				}
			}
		}
		catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Removes spaces and then accepts only the characters 0 to 9: "12 34" gives true, "12-34"
	 * gives false, and null or blank input gives false.
	 */
	public static boolean isNumber(String value){
		boolean result = false;
		try{
			if(StringUtils.IsNullOrWhiteSpace(value) == false){
				while (value.indexOf(" ") != -1){
					value = value.replace(" ", "");	
				}
				String IMEI = "0123456789";
				for (char c : value.toCharArray()){
					if (IMEI.indexOf(c) == -1)
				        return result;
				}
				result = true;
			}
		}
		catch (Exception e) {
		}
		return result;
	}
	
	
}
