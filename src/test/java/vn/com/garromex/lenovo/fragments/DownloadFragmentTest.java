/*
 * Checks the download screen: it logs in, opens the screen from the main menu, taps download, runs
 * the started DownloadService and waits for the shop list. stored reads the row counts of eight
 * tables as one string, so one assert covers all of them. pc03 lacks shops, assignments and plans,
 * and the toast must name each missing list; the last test leaves the screen before the service
 * runs.
 */
package vn.com.garromex.lenovo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import vn.com.garromex.lenovo.AppTest;
import vn.com.garromex.lenovo.MainActivity;
import vn.com.garromex.lenovo.MainActivityTest;
import vn.com.garromex.lenovo.R;
import vn.com.garromex.lenovo.data.YDataContext;
import vn.com.garromex.lenovo.entites.ShopResult;
import vn.com.garromex.lenovo.services.DownloadService;

public class DownloadFragmentTest extends AppTest {

	/** Logs in, opens the download screen from the menu, taps its button, runs the service and waits for the list. */
	static ListView download(String username, final int shops) throws Exception {
		// Every account used here shares the password pc123.
		login(username, "pc123");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivityTest.tap(activity, "Tải dữ liệu");
		final ListView list = (ListView) activity.findViewById(R.id.listView1);
		final View button = activity.findViewById(R.id.action_download);
		button.performClick();
		// The button stays disabled while a download runs and is enabled again when it ends.
		assertFalse(button.isEnabled());
		// The service is run by hand because the test does not start it by itself.
		runStartedService(DownloadService.class);
		// The list is checked only once the button is enabled again, since it reloads at the end
		// of the download.
		waitFor("the download", () -> button.isEnabled() && list.getCount() == shops);
		return list;
	}

	/** Rows of shops, products, KPIs, employees, employee-shop links, plans, colours, competitors. */
	static String stored() {
		// The eight counts are joined with commas in the javadoc's order, giving a string like
		// 1,4,6,1,1,1,3,3.
		Cursor c = new YDataContext(app(), null).rawQuery("SELECT (SELECT COUNT(*) FROM Shops)||','||(SELECT COUNT(*) FROM Products)"
				+ "||','||(SELECT COUNT(*) FROM PCKPIs)||','||(SELECT COUNT(*) FROM Employees)||','||(SELECT COUNT(*) FROM EmployeeStore)"
				+ "||','||(SELECT COUNT(*) FROM WorkingPlan)||','||(SELECT COUNT(*) FROM Colors)||','||(SELECT COUNT(*) FROM Competitors)");
		c.moveToFirst();
		return c.getString(0);
	}

	@Test
	public void downloadStoresTheEmployeesListsAndReloadsTheShops() throws Exception {
		ListView list = download("pc01", 1);
		assertEquals("S001", ((ShopResult) list.getItemAtPosition(0)).ShopCode);
		assertEquals("1,4,6,1,1,1,3,3", stored());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listsTheServerLacksAreNamed() throws Exception {
		download("pc03", 0);
		// Shops, employee-shop links and plans are zero for pc03, and the toast gives one line,
		// each ending in a newline, per missing list.
		assertEquals("0,4,6,1,0,0,3,3", stored());
		assertEquals("Không tìm thấy danh sách cửa hàng.\nKhông tìm thấy danh sách phân chia của hàng.\nKhông tìm thấy danh sách lịch làm việc.\n",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadEndsAfterTheScreenIsLeft() throws Exception {
		login("pc03", "pc123");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivityTest.tap(activity, "Tải dữ liệu");
		activity.findViewById(R.id.action_download).performClick();
		// Moving to the home page before the service runs shows the download still finishes once
		// its screen is gone.
		MainActivityTest.tap(activity, "Trang chủ");
		// The completion broadcast is captured so the wait can end without the download screen.
		AtomicReference<Intent> done = expectBroadcast("action.spiral.lenovo.download_data");
		runStartedService(DownloadService.class);
		waitFor("the download", () -> done.get() != null);
		assertEquals("0,4,6,1,0,0,3,3", stored());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Không tìm thấy danh sách cửa hàng."));
		// No receiver is left registered for the completion broadcast after the screen is left.
		assertFalse(shadowOf(app()).hasReceiverForIntent(done.get()));
	}
}
