package vn.com.garromex.lenovo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vn.com.garromex.lenovo.core.Addons;
import vn.com.garromex.lenovo.core.Helper;
import vn.com.garromex.stub.CompanyServer;

/**
 * The device around the app: the server stand-in, the add-ons package, the system that runs the
 * services the app starts, and waits for the app's threads and queued database calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void device() {
		CompanyServer.start();
		PackageInfo addons = new PackageInfo();
		addons.packageName = Addons.Package;
		shadowOf(app().getPackageManager()).installPackage(addons);
		// A field phone: GPS and network location are on.
		LocationManager location = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** Fails if a dialog stands over the screen. */
	protected static void noDialogShowing() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	/** The title the screen shows in its title bar. */
	public static String title(Activity activity) {
		return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Runs the next started service of the class, as the system would, and returns it. */
	protected static <T extends Service> T runStartedService(Class<T> cls) {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
				return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
			}
		}
		fail(cls.getSimpleName() + " was not started");
		return null;
	}

	/** Catches the next broadcast of the action; get() is null until it comes. */
	protected static AtomicReference<Intent> expectBroadcast(String action) {
		final AtomicReference<Intent> received = new AtomicReference<Intent>();
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.set(intent);
				context.unregisterReceiver(this);
			}
		}, new IntentFilter(action));
		return received;
	}

	/** Logs in through the login screen and returns it once it has answered. */
	protected static LoginActivity login(String username, String password) throws Exception {
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.txtUsername)).setText(username);
		((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
		activity.findViewById(R.id.action_login).performClick();
		waitFor("the login answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing() || activity.findViewById(R.id.action_login).isEnabled();
			}
		});
		return activity;
	}

	/** Logs in and downloads the employee's data as the download screen does. */
	protected static void loginAndDownload(String username, String password) throws Exception {
		login(username, password);
		if (!Helper.isLogin()) {
			fail("login refused for " + username);
		}
		final AtomicReference<Intent> done = expectBroadcast("action.spiral.lenovo.download_data");
		app().startService(new Intent(app(), vn.com.garromex.lenovo.services.DownloadService.class));
		runStartedService(vn.com.garromex.lenovo.services.DownloadService.class);
		waitFor("the download", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done.get() != null;
			}
		});
	}
}
