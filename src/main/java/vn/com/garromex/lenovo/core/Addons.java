/*
 * Drives services in a separate companion package through explicit intents and registers the
 * caller's receiver for the broadcasts they send. isPackageExisted tells whether that package is
 * installed. Each nested class holds a service class name, and most also hold a broadcast action.
 * A start call registers the receiver and then starts the service. A stop call sends the same
 * intent with a STOP extra and then unregisters the receiver.
 */
package vn.com.garromex.lenovo.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

import vn.com.garromex.lenovo.ui.YApplication;

public final class Addons {
	public static final String Package = "vn.com.garromex.add_ons";

	/**
	 * Scans the installed applications one by one and returns true on the first exact name match.
	 */
	public static boolean isPackageExisted(String targetPackage) {
		boolean result = false;
		PackageManager pm = YApplication.getContext().getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
		    if(packageInfo.packageName.equals(targetPackage)) {
		    	result = true;
		    	break;
		    }
		}
		
		return result;
	} 
	
	public static boolean existsAddons(){
		return isPackageExisted(Package);
	}

	public static final class Timer {
		public static final String Activity = "vn.com.garromex.add_ons.services.TimerService";
		public static final String Action = "vn.com.garromex.add_ons.timer";

		public static void start(Context context,
				BroadcastReceiver broadcastReceiver) {
			try {
				// unregisterReceiver throws if the receiver is not registered; the exception is
				// swallowed so that a first start still works, and a repeated start does not leave
				// a duplicate registration.
				context.unregisterReceiver(broadcastReceiver);
			} catch (Exception ex) {
			}
			IntentFilter filter = new IntentFilter(Action);
			context.registerReceiver(broadcastReceiver, filter);

			Intent intent = new Intent();
			intent.setClassName(Package, Activity);
			context.startService(intent);

		}

		public static void stop(Context context,
				BroadcastReceiver broadcastReceiver) {
			// If startService throws, the unregister call below is skipped and the exception is
			// only printed.
			try {
				Intent intent = new Intent();
				intent.setClassName(Package, Activity);
				intent.putExtra("STOP", true);
				context.startService(intent);
				context.unregisterReceiver(broadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public static final class Location {
		public static final String Activity = "vn.com.garromex.add_ons.services.LocationService";
		public static final String Action = "vn.com.garromex.add_ons.location";

		public static void start(Context context,
				BroadcastReceiver broadcastReceiver) {
			try {
				context.unregisterReceiver(broadcastReceiver);
			} catch (Exception ex) {
			}
			IntentFilter filter = new IntentFilter(Action);
			context.registerReceiver(broadcastReceiver, filter);

			Intent intent = new Intent();
			intent.setClassName(Package, Activity);
			context.startService(intent);

		}

		public static void stop(Context context,
				BroadcastReceiver broadcastReceiver) {
			try {
				Intent intent = new Intent();
				intent.setClassName(Package, Activity);
				intent.putExtra("STOP", true);
				context.startService(intent);
				context.unregisterReceiver(broadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public static final class Authenticator {
		/**
		 * Only the service name is defined here; there is no start or stop helper.
		 */
		public static final String Activity = "vn.com.garromex.add_ons.services.AcacyAuthenticatorService";
	}
	
	public static final class AudioRecord {
		public static final String Activity = "vn.com.garromex.add_ons.services.AudioRecordService";

		/**
		 * The file path goes to the service in the FILE extra. The receiver is optional: when it
		 * is null, nothing is registered or unregistered.
		 */
		public static void start(Context context, String file,
				BroadcastReceiver broadcastReceiver) {
			IntentFilter filter = new IntentFilter("vn.com.garromex.add_ons.recorder");
			if (broadcastReceiver != null) {
				try {
					context.unregisterReceiver(broadcastReceiver);
				} catch (Exception ex) {
				}
				context.registerReceiver(broadcastReceiver, filter);
			}
			Intent intent = new Intent();
			intent.setClassName(Package, Activity);
			intent.putExtra("FILE", file);
			context.startService(intent);

		}

		public static void stop(Context context,
				BroadcastReceiver broadcastReceiver) {
			Intent intent = new Intent();
			intent.setClassName(Package, Activity);
			intent.putExtra("STOP", true);
			context.startService(intent);
			if (broadcastReceiver != null) {
				try {
					context.unregisterReceiver(broadcastReceiver);
				} catch (Exception ex) {
				}
			}
		}
	}
}
