/*
 * An activity base that checks location and network availability when created and offers camera
 * capture to subclasses. startCamera prepares an empty target file under Lenovo/Images on external
 * storage, records its path in Preferences under "PHOTO", and launches the capture intent that
 * writes to that file. onActivityResult reads the path back and passes it to onImage together with
 * the same request code. The path therefore travels through Preferences rather than a field, and
 * each new capture overwrites the previous one.
 */
package vn.com.garromex.lenovo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import vn.com.welrinix.library.core.Helper;
import vn.com.garromex.lenovo.R;
import vn.com.garromex.lenovo.core.Preferences;

public class PhotoAcyivity extends YActivity {
	private LocationManager manager = null;
	protected static double Latitude;
	protected static double Longitude;
	protected static double Accuracy;

	// NODE: onCreate onDestroy
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize the location fields
		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Any single failure triggers the dialog: GPS off, the network provider off, or neither
		// Wi-Fi nor mobile data available.
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| (!Helper.isWifiAvailable(getApplicationContext()) && !Helper
						.isMobileAvailable(getApplicationContext()))) {
			// Location or network is not available, ask user to enable it
			AlertDialog alert = new AlertDialog.Builder(this)
					.create();
			alert.setIcon(R.drawable.ic_launcher);
			// Not cancelable, so OK is the only way out; it closes this activity and opens the
			// location settings screen.
			alert.setCancelable(false);
			alert.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
					startActivity(new Intent(
							android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			});

			// Show the built alert
			alert.setMessage("Vui lòng cho phép xác định vị trí của bạn(vệ tinh GPS và mạng không dây) trước khi chấm công.");
			alert.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// NODE: chụp hình
	// NOTE: lấy folder lưu hình
	private File getImageDir() {
		// mkdir creates only one level, so the parent folder is made before Images.
		File file = new File(Environment.getExternalStorageDirectory(),
				"Lenovo");

		if (!file.exists()) {
			file.mkdir();
		}

		File fileImg = new File(file, "Images");

		if (!fileImg.exists()) {
			fileImg.mkdir();
		}

		return fileImg;
	}

	// NOTE: lấy tên file photo
	private String getFileName() {
		// The readable parts only feed the hash, so the final name looks like "-123456789.query";
		// String.hashCode can be negative.
		String filename = "IMAGE_" + getEmployeeCode();
		filename += "_" + new SimpleDateFormat("yyyyMMdd").format(new Date());
		filename += "_" + System.currentTimeMillis();

		return filename.hashCode() + ".query";
	}

	// NOTE: tạo file photo
	private File newPhoto() {
		File file = getImageDir();
		File photo = new File(file, this.getFileName());
		Preferences.put("PHOTO", photo.getPath());
		// Any file with the same name is removed, so the existence check after capture reflects
		// what the camera wrote.
		if (photo.exists())
			photo.delete();
		return photo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onImage fires whenever the recorded file exists, whatever resultCode is; super is called
		// only in that case.
		File photo = new File(Preferences.getString("PHOTO"));
		if (photo != null && photo.exists()) {
			onImage(requestCode, photo.getPath());
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// NOTE: override
	protected void onImage(int requestCode, String filePath) {
	}

	// NOTE: the photo path is delivered to onImage with the same requestCode
	public synchronized void startCamera(int requestCode) {
		// newPhoto also records the path, so a second call before a result arrives makes the
		// result check the newer file.
		Uri imageUri = Uri.fromFile(this.newPhoto());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("android.intent.extra.fullScreen", true);
		intent.putExtra(MediaStore.ACTION_IMAGE_CAPTURE, true);
		intent.putExtra("android.intent.extra.screenOrientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, requestCode);
	}
}
