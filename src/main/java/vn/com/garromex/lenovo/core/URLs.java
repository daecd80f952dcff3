/*
 * Server endpoints built from a single ROOT, so changing ROOT moves all four handler addresses.
 */
package vn.com.garromex.lenovo.core;

public class URLs {
	public static final String ROOT = "http://server.example:1001/";
	public static final String LOGIN = ROOT + "login.ashx";
	public static final String DOWNLOAD = ROOT + "DownloadData.ashx";
	public static final String UPLOAD = ROOT + "UploadData.ashx";
	public static final String MESSENGER = ROOT + "Messenger.ashx";
}
