/*
 * Drives AttendantViewActivity for shop S001 through check-in, check-out, refusal and leaving.
 * open logs in as pc01 and expects the location add-on service to start before the timer service.
 * It answers both by broadcast with a fixed position and clock time. check presses the button,
 * plays the camera by writing a PNG at the EXTRA_OUTPUT path, returns RESULT_OK, and waits for the
 * progress dialog to go. The tests then read results from the ATTENDANCE records stored on
 * CompanyServer, the button text, the grid and the alert messages.
 */
package vn.com.garromex.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import vn.com.garromex.lenovo.core.Addons;
import vn.com.garromex.lenovo.core.Preferences;
import vn.com.garromex.lenovo.entites.ShopInfo;
import vn.com.garromex.stub.CompanyServer;

public class AttendantViewActivityTest extends AppTest {

	/**
	 * Uses the pattern of the stored and displayed Time values, so a time parsed here comes back
	 * as the same text in the assertions.
	 */
	private static final SimpleDateFormat TIME = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

	/** Opens the screen for shop S001 as pc01, the add-ons app answering with its time and position. */
	private static AttendantViewActivity open(String time) throws Exception {
		login("pc01", "pc123");
		ShopInfo shop = new ShopInfo();
		shop.ShopCode = "S001";
		// setup runs create, start and resume; the loop below then drains the activities started
		// for result, so check's wait sees only the camera intent.
		AttendantViewActivity activity = Robolectric.buildActivity(AttendantViewActivity.class, new Intent(app(), AttendantViewActivity.class).putExtra("SHOP", shop)).setup().get();
		while (shadowOf(activity).getNextStartedActivityForResult() != null);
		// Started services are read in order, so the location service must be started before the
		// timer service.
		assertEquals(Addons.Location.Activity, shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(Addons.Timer.Activity, shadowOf(app()).getNextStartedService().getComponent().getClassName());
		// The latitude 10.5 sent here is expected back as the stored Latitude "10.5".
		app().sendBroadcast(new Intent(Addons.Location.Action).putExtra("LATITUDE", 10.5).putExtra("LONGITUDE", 106.25).putExtra("ACCURACY", 8f));
		// The time is sent in milliseconds and is expected back as the stored Time of each check.
		app().sendBroadcast(new Intent(Addons.Timer.Action).putExtra("UPDATED", true).putExtra("TIME", TIME.parse(time).getTime()));
		shadowOf(Looper.getMainLooper()).idle();
		// Both broadcasts were handled by the idle above; a dialog still showing fails the test
		// here.
		noDialogShowing();
		return activity;
	}

	/** Taps the check button, plays the camera (a small PNG where the intent says) and waits for the upload. */
	private static void check(AttendantViewActivity activity) throws Exception {
		activity.findViewById(R.id.btnCheck).performClick();
		final ShadowActivity screen = shadowOf(activity);
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor("the camera", () -> (started[0] = screen.getNextStartedActivityForResult()) != null);
		Intent camera = started[0].intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 4×4 image is enough for a non-empty file, which the FileSize > 0 assertion relies on.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
		screen.receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The wait ends when the latest dialog is not a progress dialog or has closed, so it also
		// ends at once if no progress dialog was shown.
		waitFor("the upload", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Waits for an alert and returns its message. */
	private static String message() throws Exception {
		// A showing ProgressDialog is excluded because it is an AlertDialog subclass and would
		// otherwise match.
		waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void checkInAndOutAreUploadedStoredAndShown() throws Exception {
		AttendantViewActivity activity = open("06/01/2016 08:00:00");
		Button button = (Button) activity.findViewById(R.id.btnCheck);
		assertEquals("CheckIn", button.getText().toString());
		// Counting first keeps the assertions below independent of records already stored on the
		// server.
		int before = CompanyServer.stored("ATTENDANCE").size();
		check(activity);
		// One successful check turns the button to CheckOut and puts the first photo of the day in
		// the grid.
		assertEquals("CheckOut", button.getText().toString());
		assertEquals(1, ((GridView) activity.findViewById(R.id.gridView1)).getAdapter().getCount());
		check(activity);
		assertEquals("CheckIn", button.getText().toString());
		List<JSONObject> stored = CompanyServer.stored("ATTENDANCE");
		assertEquals(before + 2, stored.size());
		for (int i = 0; i < 2; i++) {
			JSONObject o = stored.get(before + i);
			// ImageType follows the loop index: "0" for the check-in and "1" for the check-out.
			// UploadedBy is the login name pc01 in upper case.
			assertEquals("" + i, o.getString("ImageType"));
			assertEquals("06/01/2016 08:00:00", o.getString("Time"));
			assertEquals("S001", o.getString("ShopCode"));
			assertEquals("10.5", o.getString("Latitude"));
			assertEquals("PC01", o.getString("UploadedBy"));
			assertTrue(o.getLong("FileSize") > 0);
		}

		// The grid reloads the day's records on the clock's next tick.
		app().sendBroadcast(new Intent(Addons.Timer.Action).putExtra("UPDATED", true).putExtra("TIME", TIME.parse("06/01/2016 17:00:00").getTime()));
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		// The grid count rises from 1 to 2 only after the reload, so waiting on it confirms that
		// the tick took effect.
		waitFor("the day's photos", () -> grid.getAdapter().getCount() == 2);
		android.view.View item = grid.getAdapter().getView(1, null, grid);
		// Row 1 is the check-out, labelled with its stored 08:00 time and not with the later 17:00
		// tick.
		assertEquals("CheckOut: 06/01/2016 08:00:00", ((TextView) item.findViewById(R.id.time)).getText().toString());
		ImageView photo = (ImageView) item.findViewById(R.id.icon);
		waitFor("the photo", () -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.loading);
		// A bitmap drawable has no resource id, so -1 means the photo itself loaded rather than
		// the error image.
		assertEquals(-1, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void checkIsRefusedOfflineOrWhenTheServerRefuses() throws Exception {
		AttendantViewActivity activity = open("06/02/2016 08:00:00");
		Button button = (Button) activity.findViewById(R.id.btnCheck);
		int before = CompanyServer.stored("ATTENDANCE").size();
		// With this token the upload is refused, so the test expects the failure alert, an
		// unchanged button and no new record.
		Preferences.put("access_token", "expired");
		check(activity);
		assertEquals("Chấm công không thành công. Vui lòng kiểm tra lại kết nối Internet", message());
		assertEquals("CheckIn", button.getText().toString());
		assertEquals(before, CompanyServer.stored("ATTENDANCE").size());

		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// With no active network the press is refused before any camera starts, which the null
		// next intent confirms.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		button.performClick();
		assertEquals("Vui lòng kiểm tra kết nối Internet trước khi chấm công.", message());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void backIconLeaves() throws Exception {
		AttendantViewActivity activity = open("06/03/2016 08:00:00");
		activity.findViewById(R.id.action_menu).performClick();
		// isFinishing is true as soon as finish is called, before the activity is destroyed.
		assertTrue(activity.isFinishing());
	}
}
