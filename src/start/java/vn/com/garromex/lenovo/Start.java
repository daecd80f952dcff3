/*
 * Starts the app the way a launcher would and prints the text on its first screen. start runs
 * CompanyServer and registers a package named Addons.Package with the shadow package manager. It
 * then resolves the MAIN/LAUNCHER activity of the app's own package and builds it through create,
 * start and resume with setup. print walks the decor view depth first and writes the text and hint
 * of each visible TextView.
 */
package vn.com.garromex.lenovo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import vn.com.garromex.lenovo.core.Addons;
import vn.com.garromex.stub.CompanyServer;

/**
 * Starts the app under Robolectric, its host here: the server stand-in runs, the add-ons package
 * is on the device, the manifest's launcher activity opens as a launcher opens it, and what its
 * first screen shows is printed. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		CompanyServer.start();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo addons = new PackageInfo();
		addons.packageName = Addons.Package;
		// Registered before the activity is built, so any check for the add-ons package during
		// creation finds it.
		Shadows.shadowOf(pm).installPackage(addons);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = pm.resolveActivity(launch, 0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		System.out.println("== " + cls.getSimpleName() + " ==");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is invisible or gone hides its whole subtree, so its children are skipped as
		// well.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
			// A TextView with neither text nor hint prints nothing. An empty EditText with hint
			// "User" prints as "[EditText]  (User)".
			if (text.getText().length() > 0 || hint.length() > 0) {
				System.out.println("[" + view.getClass().getSimpleName() + "] " + text.getText() + hint);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
