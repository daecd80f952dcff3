/*
 * Uploads locked display records and their images in the background. Each start command asks the
 * controller for locked records and appends them to a shared queue. One worker thread drains the
 * queue under a notification. For each record it posts the record, reads back the server's numeric
 * id, and then posts every image file of that record tagged with that id. When the queue is empty
 * it removes the notification and broadcasts completion with UPLOAD=100.
 */
package vn.com.garromex.lenovo.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.com.welrinix.library.core.HttpUtils;
import vn.com.garromex.lenovo.R;
import vn.com.garromex.lenovo.core.Helper;
import vn.com.garromex.lenovo.core.Intents;
import vn.com.garromex.lenovo.data.DisplayController;
import vn.com.garromex.lenovo.entites.DisplayInfo;
import vn.com.garromex.lenovo.entites.DisplayItemInfo;

public class UploadImageService extends Service implements Runnable {
	private DisplayController controller;
	private Thread thread;
	private NotificationManager notificationManager;
	/**
	 * Shared between onStartCommand on the main thread and the worker thread. The worker takes
	 * entries from index 0, so records go up in the order they were queued.
	 */
	private final List<DisplayInfo> IMAGES = Collections.synchronizedList(new ArrayList<DisplayInfo>());
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		controller=new DisplayController(new Handler());
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		super.onCreate();
	}

	/**
	 * Uses notification id 12, the same id cancelNotify removes. Cancelling before notifying
	 * replaces any earlier copy, and FLAG_NO_CLEAR keeps it on screen until cancelNotify runs.
	 */
	public void showNotify() {
		Notification notify = new Notification.Builder(this)
				.setAutoCancel(false).setContentTitle("Acacy OMO Audit")
				.setDefaults(Notification.DEFAULT_SOUND)
				.setContentText("Image uploading...")
				.setSmallIcon(R.drawable.ic_launcher).getNotification();
		notify.flags = Notification.FLAG_NO_CLEAR;
		notificationManager.cancel(12);
		notificationManager.notify(12, notify);

	}

	public void cancelNotify() {
		notificationManager.cancel(12);
		send();
	}
	/**
	 * Sent both when there was nothing to upload and after the queue drains, so receivers get the
	 * same completion signal either way.
	 */
	public void send(){
		Intent intent = new Intent(Intents.ACTION_UPLOAD_IMAGE);
		intent.putExtra("UPLOAD", 100);
		sendBroadcast(intent);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null result means no work and goes straight to the broadcast. An empty list still
		// starts the worker, which shows the notification, finds nothing, and then cancels it and
		// broadcasts.
		List<DisplayInfo> data=controller.getLocked();
		if(data!=null){
			for (DisplayInfo item : data) {
				synchronized (IMAGES) {
					IMAGES.add(item);		
				}
			}
			startThread();
			return START_STICKY;
		}
		send();
		return START_STICKY;
	}
	/**
	 * A new thread is made only if none exists or the last one has terminated. While a worker is
	 * alive, it picks up newly queued records because the loop re-reads the queue size on every
	 * pass.
	 */
	private void startThread(){
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		} else if (thread.getState() == Thread.State.NEW) {
			thread.start();
		} else if (thread.getState() == Thread.State.TERMINATED) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public final static int UPDATE_PROGRESS = 1004;
	@Override
	public void run() {
		// Serializes run bodies, so two workers never upload at the same time.
		synchronized (this) {
			showNotify();
			while (IMAGES != null && IMAGES.size() > 0) {
				DisplayInfo item = IMAGES.remove(0);
				try {
					Map<String, String> paramaters=new HashMap<String, String>();
					paramaters.put("access_token", Helper.getAccessToken());
					// Formats the epoch-millisecond Time in the device's default time zone.
					paramaters.put("Time",new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(item.Time)));
					paramaters.put("ShopCode",item.ShopCode);
					paramaters.put("Note",item.Note);
					paramaters.put("TYPE","DISPLAY");
					String result =HttpUtils.post("http://ors.upload-server.example:1001/UploadData.ashx", paramaters);
					// Strips one trailing newline so the body parses as a number, for example
					// "57\n" becomes "57".
					if(result.endsWith("\n"))
						result=result.substring(0,result.length()-1);
					Log.i("DISPLAY", "-"+result+"-");
					// A non-numeric reply throws here and is caught below, so none of that
					// record's images are sent. The record has already been taken off the queue
					// and is not retried in this run.
					long id=Long.parseLong(result);
					List<DisplayItemInfo> lst_images=controller.getUpload(item._id);
					if(lst_images!=null){
						for(DisplayItemInfo info:lst_images)
						{
							paramaters=new HashMap<String, String>();
							paramaters.put("access_token", Helper.getAccessToken());
							paramaters.put("Time",new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(info.Time)));
							paramaters.put("ImageUrl",info.getOnlineUrl());
							paramaters.put("ImageName",info.getFileName());
							paramaters.put("ImageType",info.ImageType+"");
							paramaters.put("DisplayId",id+"");
							paramaters.put("TYPE","IMAGE");
							boolean flag=HttpUtils.uploadFile("http://ors.upload-server.example:1001/UploadData.ashx",paramaters, new File(info.ImagePath));
							// Only images the server accepted are marked as uploaded; failed ones
							// keep their flag unchanged.
							if(flag){
								controller.setItemUpload(info.ImagePath, true);
								Log.i("IMAGE", "DONE");
							}
						}
					}
					
				} catch (Exception e) {
					// One record's failure is logged and the loop moves on to the next record.
					e.printStackTrace();
				}
				Log.i("UPLOAD IMAGE", "END");
			}
			cancelNotify();
		}		
	}

}
