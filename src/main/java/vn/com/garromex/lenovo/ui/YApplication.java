package vn.com.garromex.lenovo.ui;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the controllers, preferences and helpers.
 */
public class YApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
