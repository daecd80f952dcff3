/*
 * Runs in the background, polling every five minutes on a daemon Timer that onStartCommand
 * restarts. Each tick may first show a fixed reminder notification during the first minutes after
 * 22:00. When the network and server are reachable, it then uploads the status of local messages
 * and fetches the current list. Unknown messages are stored, and those with status null or 0 are
 * counted as new. That count is passed to the main-thread handler, which opens MessengerActivity
 * unless the MESSENGER preference is set. Each tick ends with an ACTION_MESSENGER broadcast.
 */
package vn.com.garromex.lenovo.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.com.welrinix.library.core.Helper;
import vn.com.welrinix.library.core.HttpUtils;
import vn.com.welrinix.library.core.StringUtils;
import vn.com.garromex.lenovo.MainActivity;
import vn.com.garromex.lenovo.MessengerActivity;
import vn.com.garromex.lenovo.R;
import vn.com.garromex.lenovo.core.Intents;
import vn.com.garromex.lenovo.core.Preferences;
import vn.com.garromex.lenovo.data.MessengerController;
import vn.com.garromex.lenovo.entites.MessengeInfo;
import vn.com.garromex.lenovo.ui.YApplication;

public class NotifyService extends Service {
	NotificationManager mgr;
	/**
	 * Built when the service is constructed, so messages sent from the timer thread run showNotify
	 * on the main thread. The message's what field carries the count of new messages.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what > 0)
				showNotify();
			return false;
		}
	});

	public void send(String Error) {
		Intent intent = new Intent(Intents.ACTION_MESSENGER);
		if (!StringUtils.IsNullOrWhiteSpace(Error)) {
			intent.putExtra("ERROR", Error);
		}
		sendBroadcast(intent);
	}

	public void onCreate() {
		super.onCreate();
		mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

	}

	private void notifyUpload() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(System.currentTimeMillis()));
		// The window is 22:00 to 22:04. With a five-minute period, usually one tick falls inside
		// it. The fixed id 100 means a later reminder replaces the earlier one instead of
		// stacking.
		if (cal.get(Calendar.HOUR_OF_DAY) == 22
				&& cal.get(Calendar.MINUTE) < 5) {
			int NOTIFY_ID = 100;
			Intent notificationIntent = new Intent(this, MainActivity.class);
			PendingIntent intent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			Uri Sound = Uri.parse("android.resource://"
					+ getPackageName() + "/"
					+ R.raw.notigy_lenovo);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setContentIntent(intent)
					.setSound(Sound)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("Gửi báo cáo")
					.setContentText("Bạn đã gửi báo cáo chưa?");
			mgr.notify(NOTIFY_ID, mBuilder.build());
		}
	}

	private Timer timer = new Timer();
	private NotifyTask notifyTask = new NotifyTask();

	public class NotifyTask extends TimerTask {
		@Override
		public void run() {
			// A failure in the reminder is swallowed so that message polling still runs.
			try {
				notifyUpload();
			} catch (Exception ex) {
			}
			try {
				if (Helper.haveInternet(YApplication.getContext())
						&& HttpUtils.canConnect(new URL(
								"http://reports.example:1001/Messenger.ashx"))) {
					try {
						Map<String, String> paramaters = new HashMap<String, String>();
						paramaters.put("access_token",
								vn.com.garromex.lenovo.core.Helper
										.getAccessToken());
						// Local statuses are uploaded before the fetch, so the server already has
						// them when it answers.
						List<MessengeInfo> list = controller.getStatus();
						if (list != null && list.size() > 0) {
							JSONArray jarray = new JSONArray();
							for (MessengeInfo item : list) {
								jarray.put(item.toJSON());
							}
							HttpUtils.uploadViaHttp("http://reports.example:1001/Messenger.ashx", paramaters,
									new byte[][] { jarray.toString().getBytes(
											Charset.defaultCharset()) });
						}
						String json = HttpUtils.post("http://reports.example:1001/Messenger.ashx", paramaters);
						JSONObject result = new JSONObject(json);
						if (result != null) {
							JSONArray items = result.getJSONArray("Result");
							int countNew = 0;
							for (int i = 0; i < items.length(); i++) {
								MessengeInfo item = new MessengeInfo();
								item.bindFrom(items.getJSONObject(i));
								// For example, fetched statuses null, 0 and 1 give countNew 2.
								// sendEmptyMessage(2) then passes the what greater than 0 check in
								// the handler.
								if (item.Status == null || item.Status == 0)
									countNew++;
								// Messages already stored locally are not inserted again.
								if (controller.getEntity(item) == null)
									controller.insert(item);
							}
							Log.i("countNew", countNew + "");
							if (countNew > 0)
								handler.sendEmptyMessage(countNew);
						}
					} catch (Exception ex) {
						Log.e("MESSENGER", ex.getMessage(), ex);
					}
				}
			} catch (MalformedURLException e) {
				Log.e("MESSENGER", e.getMessage(), e);
			}
			// Sent on every tick, including when the server was unreachable or the fetch failed.
			send(null);
		}
	};

	private void start() {
		try {
			stop();
			// A daemon timer runs the task at once and then every 300000 ms, which is five
			// minutes.
			timer = new Timer("notifyTask", true);
			notifyTask = new NotifyTask();
			timer.schedule(notifyTask, 0, 300000);
		} catch (Exception ex) {
		}
	}

	/**
	 * The null check makes a second call a no-op. Calling it first in start and in onStartCommand
	 * ensures only one timer runs at a time.
	 */
	private void stop() {
		if (timer != null) {
			notifyTask.cancel();
			timer.cancel();
			timer.purge();
			timer = null;
			notifyTask = null;
		}
	}

	private void showNotify() {
		// When the MESSENGER preference is true, no activity is launched.
		if (!Preferences.getBoolean("MESSENGER")) {
			Log.i("MESSENGER", "showNotify");
			Intent intent = new Intent(getApplicationContext(),
					MessengerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	private MessengerController controller = new MessengerController(
			new Handler());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stop();
		start();
		// Asks the system to restart the service if it is killed. Each start rebuilds the timer
		// from scratch.
		return Service.START_STICKY;
	}
}
