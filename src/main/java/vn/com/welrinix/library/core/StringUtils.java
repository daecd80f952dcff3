package vn.com.welrinix.library.core;

public class StringUtils {

	/**
	 * True for null, or a value whose text is empty or only whitespace.
	 */
	public static boolean IsNullOrWhiteSpace(Object value) {
		return value == null || value.toString().trim().length() == 0;
	}
}
