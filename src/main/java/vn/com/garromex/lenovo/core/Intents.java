/*
 * Broadcast action names for data download, data upload, messenger, and image upload.
 */
package vn.com.garromex.lenovo.core;

public class Intents {
	public static final String ACTION_DOWNLOAD_DATA = "action.spiral.lenovo.download_data";
	public static final String ACTION_UPLOAD_DATA = "action.spiral.lenovo.upload_data";
	public static final String ACTION_MESSENGER = "action.spiral.lenovo.messenger";
	public static final String ACTION_UPLOAD_IMAGE = "action.spiral.lenovo.upload_image";
}
