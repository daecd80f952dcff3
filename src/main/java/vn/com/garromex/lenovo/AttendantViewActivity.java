/*
 * Shows one shop's attendance records for the current day in a grid and lets the user check in or
 * out with a photo. onCreate reads the ShopInfo extra and starts the location and timer
 * broadcasts. A timer broadcast flagged UPDATED stores the synced time and loads today's records
 * by shop code and a yyyyMMdd day id. The check button tests connectivity on a worker thread, then
 * opens the camera with request 500 or 501 depending on whether today's record count is even or
 * odd. onImage builds an AttendantInfo and sends it to handler on a new thread; handler uploads
 * it, saves it with Uploaded set to 1 and refreshes the grid on the main thread.
 */
package vn.com.garromex.lenovo;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.com.welrinix.library.YAdapter;
import vn.com.welrinix.library.YView;
import vn.com.welrinix.library.core.HttpUtils;
import vn.com.welrinix.library.core.ImageLoader;
import vn.com.garromex.lenovo.core.Addons;
import vn.com.garromex.lenovo.core.Helper;
import vn.com.garromex.lenovo.data.AttendantController;
import vn.com.garromex.lenovo.data.UploadController;
import vn.com.garromex.lenovo.entites.AttendantInfo;
import vn.com.garromex.lenovo.entites.ShopInfo;
import vn.com.garromex.lenovo.ui.PhotoAcyivity;

public class AttendantViewActivity extends PhotoAcyivity {

	private GridView gridView;
	private List<AttendantInfo> lstAttendence;
	private AttendantController controller;
	/**
	 * Required shop from the "SHOP" intent extra; its ShopCode keys every query and every new
	 * record.
	 */
	private ShopInfo SHOP;
	private TextView lableIn, lableOut;
	private ImageLoader loader;
	private ProgressDialog progressDialog;
	private final UploadController uploadController = new UploadController(
			new Handler());

	/** 0: checkIn, 1:checkOut */
	private int ImageType = -1;

	private SimpleDateFormat dateview = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendantview);
		setLeftIcon(R.drawable.ic_action_back);
		setTitle(getString(R.string.lable_attendant));

		gridView = find(R.id.gridView1).AsGridView();
		controller = new AttendantController(new Handler());
		find(R.id.btnCheck).setOnClickListener(this);

		try {
			// A failed cast or read is caught, and the activity finishes and returns before any
			// receiver is started.
			SHOP = (ShopInfo) getIntent().getSerializableExtra("SHOP");
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		if (SHOP == null)
			finish();
		else {
			// The dialog cannot be cancelled, so the screen waits here until receiverTime gets an
			// UPDATED broadcast and hides it.
			showProgress();
			adapter = new AdapterAttendant(getApplicationContext());
			gridView.setAdapter(adapter);
			Addons.Location.start(this, receiverLocation);
			Addons.Timer.start(this, receiverTime);
		}

	}

	private void showProgress() {
		showProgress("Đang đồng bộ giờ ...");
	}

	/**
	 * One dialog is reused for every message; only its text changes, and show is skipped while it
	 * is already visible.
	 */
	private void showProgress(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("Thông báo");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);

		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void hideProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	private BroadcastReceiver receiverTime = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts whose action matches Addons.Timer.Action, ignoring case, are
			// handled.
			if ((intent != null)
					&& intent.getAction().equalsIgnoreCase(
							Addons.Timer.Action)) {
				Log.i("TIME", "" + intent.getLongExtra("TIME", 0));
				// Broadcasts without UPDATED are only logged; an updated one replaces timenow,
				// arms isFisrt and reloads the grid.
				if (intent.getBooleanExtra("UPDATED", false)) {
					hideProgress();
					timenow = intent.getLongExtra("TIME", 0);
					isFisrt = true;
					LoadData();
				}

			}
		}
	};

	/**
	 * One-shot gate for LoadData: it is set just before each call and cleared afterwards, so
	 * LoadData queries only once per UPDATED broadcast.
	 */
	private boolean isFisrt = false;

	private void LoadData() {

		if (isFisrt) {
			SimpleDateFormat fm = new SimpleDateFormat("yyyyMMdd");
			AttendantInfo itemCondition = new AttendantInfo();
			itemCondition.ShopCode = SHOP.ShopCode;
			// The day id is timenow formatted as yyyyMMdd and parsed as a long, giving an
			// eight-digit number; onImage builds it the same way, so new records match this query.
			itemCondition.AttendantId = Long.parseLong(fm
					.format(new Date(timenow)));
			lstAttendence = controller.select(itemCondition, "ShopCode",
					"AttendantId");
			if (lstAttendence == null)
				lstAttendence = new ArrayList<AttendantInfo>();
			// The parity of today's record count picks the next action: 0 records gives CheckIn, 1
			// gives CheckOut, 2 gives CheckIn again.
			int t = lstAttendence == null ? 0
					: (lstAttendence.size() % 2);
			find(R.id.btnCheck).setText(t == 0 ? "CheckIn" : "CheckOut");
			// The adapter gets a new list, so later appends to lstAttendence change the grid only
			// through another setData.
			adapter.setData(new ArrayList<AttendantInfo>(lstAttendence));
		}
		isFisrt = false;
	}

	private BroadcastReceiver receiverLocation = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent != null)
					&& intent.getAction().equalsIgnoreCase(
							Addons.Location.Action)) {
				// The latest fix is kept for onImage to copy into the next record; missing extras
				// default to 0.
				Latitude = intent.getDoubleExtra("LATITUDE", 0);
				Longitude = intent.getDoubleExtra("LONGITUDE", 0);
				Accuracy = intent.getFloatExtra("ACCURACY", 0);
				Log.i("LOCATION", Latitude + " " + Longitude);
			}
		}
	};

	/**
	 * Starts at the device clock; only an UPDATED timer broadcast replaces it, and every new
	 * record is stamped with it.
	 */
	private long timenow = System.currentTimeMillis();

	@Override
	protected void onDestroy() {
		Addons.Timer.stop(this, receiverTime);
		Addons.Location.stop(this, receiverLocation);
		super.onDestroy();
	}

	@Override
	public void onLeftClick() {
		onBackPressed();
		super.onLeftClick();
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.btnCheck) {
				// A MalformedURLException from this line skips the check and falls back to
				// super.onClick.
				final URL probe = new URL("http://google.com.vn");
				// The probe does network I/O, so it runs off the main thread; its answer comes back to it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Online means the device reports a network and the probe URL can actually
						// be reached.
						final boolean online = vn.com.welrinix.library.core.Helper
								.haveInternet(getApplicationContext())
								&& HttpUtils.canConnect(probe);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (online) {
									SimpleDateFormat fm = new SimpleDateFormat("yyyyMMdd");
									AttendantInfo itemCondition = new AttendantInfo();
									itemCondition.ShopCode = SHOP.ShopCode;
									itemCondition.AttendantId = Long.parseLong(fm
											.format(new Date(timenow)));
									// Today's records are queried again here, not taken from the
									// grid; an even count opens the camera with 500 (check-in) and
									// an odd count with 501 (check-out), matching the codes in
									// onImage.
									lstAttendence = controller.select(itemCondition,
											"ShopCode", "AttendantId");
									int t = lstAttendence == null ? 0
											: (lstAttendence.size() % 2);
									if (t == 0)
										startCamera(500);
									else
										startCamera(501);
								} else {
									Alert("Thông báo",
											"Vui lòng kiểm tra kết nối Internet trước khi chấm công.");
								}
							}
						});
					}
				}).start();
			} else {
				super.onClick(v);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			super.onClick(v);
		}
	}

	/**
	 * Each cell shows whether the record is a check-in or a check-out, its time and its photo,
	 * which is loaded through the shared ImageLoader.
	 */
	private class AdapterAttendant extends YAdapter<AttendantInfo> {

		SimpleDateFormat fm = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

		public AdapterAttendant(Context context) {
			super(context, null, 0);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			AttendantInfo item = (AttendantInfo) getItem(position);
			YView v = null;
			// Recycled views are wrapped again instead of inflating a new layout.
			if (view == null)
				v = YView.from(AttendantViewActivity.this.getApplicationContext(),
						R.layout.item_attendantview);
			else
				v = YView.from(view);
			// AttendantType 0 is labelled CheckIn and any other value CheckOut; the time is shown
			// month first.
			v.find(R.id.time).setText(
					(item.AttendantType == 0 ? "CheckIn: " : "CheckOut: ")
							+ fm.format(new Date(item.AttendantDate)));
			ImageView icon = v.find(R.id.icon).AsImageView();
			getLoader().DisplayImage(item.AttendantPhoto, icon);
			return v.getView();
		}

	}

	/**
	 * onImage calls dispatchMessage directly from a worker thread, so handleMessage runs on that
	 * thread and the upload stays off the main thread; all view work is therefore posted with
	 * runOnUiThread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				SimpleDateFormat fm = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				final AttendantInfo info = (AttendantInfo) msg.obj;
				File photo = new File(info.AttendantPhoto);
				// Form fields sent with the photo: Time is formatted month first, and ImageType
				// carries AttendantType (0 check-in, 1 check-out).
				Map<String, String> paramaters = new HashMap<String, String>();
				paramaters
						.put("access_token", Helper
								.getAccessToken());
				paramaters.put("TYPE",
						"ATTENDANCE");
				paramaters.put("Time",
						fm.format(new Date(info.AttendantDate)));
				paramaters.put("ShopCode",
						info.ShopCode);
				paramaters.put("ImageType", ""
						+ info.AttendantType);
				paramaters.put("ImageUrl",
						info.AttendantPhoto);
				paramaters.put("ImageName",
						photo.getName());
				paramaters.put("Latitude", ""
						+ info.Latitude);
				paramaters.put("Longitude", ""
						+ info.Longitude);
				paramaters.put("Accuracy", ""
						+ info.Accuracy);

				try {
					// The record is stored locally with Uploaded = 1 only when uploadFile reports
					// success; a false result or an IOException falls through to the failure
					// alert, and nothing is stored.
					if (HttpUtils.uploadFile(
							"http://upload.example:1001/UploadData.ashx", paramaters,
							photo)) {
						info.Uploaded = 1;
						controller.insert(info);
						// The screen is updated on the main thread, the grid too.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (lstAttendence == null) {
									lstAttendence = new ArrayList<AttendantInfo>();
								}
								// Appending the new record changes the count's parity, so the
								// button switches between CheckIn and CheckOut.
								lstAttendence.add(info);

								int t = lstAttendence == null ? 0
										: (lstAttendence.size() % 2);
								find(R.id.btnCheck).setText(t == 0 ? "CheckIn" : "CheckOut");
								adapter.setData(new ArrayList<AttendantInfo>(lstAttendence));
								hideProgress();
							}
						});
						return true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Failure path: the progress dialog is hidden and the user is asked to check the
				// connection.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						Alert("Thông báo",
								"Chấm công không thành công. Vui lòng kiểm tra lại kết nối Internet");
					}
				});
			}
			return false;
		}
	});

	private AdapterAttendant adapter;

	@Override
	protected void onImage(int requestCode, String filePath) {
		// Request 500 maps to type 0 and 501 to type 1; other codes leave ImageType as it was, and
		// it starts at -1, so nothing is recorded before a 500 or 501 result.
		switch (requestCode) {
		case 500:
			ImageType = 0;
			break;
		case 501:
			ImageType = 1;
			break;
		default:
			break;
		}

		if (ImageType == 0 || ImageType == 1) {
			File photo = new File(filePath);
			// Only a photo that exists on disk becomes a record; otherwise no upload starts and no
			// dialog is shown.
			if (photo != null && photo.exists()) {
				SimpleDateFormat dm = new SimpleDateFormat("yyyyMMdd");
				AttendantInfo info = new AttendantInfo();
				info.Accuracy = (float) Accuracy;
				info.AttendantDate = timenow;
				info.AttendantPhoto = photo.getPath();
				info.AttendantType = ImageType;
				info.Latitude = Latitude;
				info.Longitude = Longitude;
				// Same yyyyMMdd day id as LoadData, so the saved record appears in the shop's list
				// for that day.
				info.AttendantId = Long.parseLong(dm.format(new Date(timenow)));
				info.ShopCode = SHOP.ShopCode;
				info.EmployeeCode = getEmployeeCode();
				// This dialog stays up until the handler's success or failure runnable hides it.
				showProgress("Đang tải lên.");
				final Message message = new Message();
				message.what = 1;
				message.obj = info;
				// The upload is network I/O, so the message is handled off the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// dispatchMessage runs handleMessage at once on this worker thread.
						handler.dispatchMessage(message);
					}
				}).start();
			}
		}
	}

	/**
	 * Created on first use and then shared by every grid cell.
	 */
	public ImageLoader getLoader() {
		if (loader == null) {
			loader = new ImageLoader(getApplicationContext(),
					R.drawable.loading, R.drawable.logo);
		}
		return loader;
	}

}
