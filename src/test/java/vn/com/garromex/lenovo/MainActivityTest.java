/*
 * Tests the main screen's navigation drawer for two roles. menu reads the titles from the drawer's
 * MenuAdapter and tap clicks an entry by title, idling the main looper so that the click's work
 * finishes before the started intent is read. The fragment in content_frame shows which part is
 * open. A PC's menu has no working plan entry and a supervisor's does; logging out clears the
 * session and stops the message service.
 */
package vn.com.garromex.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.com.garromex.lenovo.core.Helper;
import vn.com.garromex.lenovo.core.Preferences;
import vn.com.garromex.lenovo.fragments.DownloadFragment;
import vn.com.garromex.lenovo.fragments.MainFragment;
import vn.com.garromex.lenovo.fragments.UploadFragment;
import vn.com.garromex.lenovo.services.NotifyService;
import vn.com.garromex.lenovo.ui.MenuAdapter;

public class MainActivityTest extends AppTest {

	public static List<String> menu(MainActivity activity) {
		// Titles come from the adapter rather than from laid-out views, so every entry is included
		// whether or not it has been drawn.
		MenuAdapter adapter = (MenuAdapter) ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(adapter.getTitle(i));
		return titles;
	}

	/** Taps the drawer entry with that title; returns the intent of the activity it started, if any. */
	public static Intent tap(MainActivity activity, String title) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// The position is found from the titles on each call, so tests do not depend on menu
		// order, which differs between roles.
		int position = menu(activity).indexOf(title);
		drawer.performItemClick(null, position, drawer.getItemIdAtPosition(position));
		// Idling the main looper lets posted work, such as a fragment transaction, run before the
		// result is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Entries that only swap the fragment start no activity, so for them this returns null.
		return shadowOf(activity).getNextStartedActivity();
	}

	static Object content(MainActivity activity) {
		// The platform fragment manager is queried, so the check sees whatever fragment the
		// activity last placed in content_frame.
		return activity.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void drawerOpensEachPartAndLogOutClearsTheSession() throws Exception {
		login("pc01", "pc123");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// For a PC the drawer holds six entries, with no working plan.
		assertEquals("[Trang chủ, Thông báo, Báo cáo bán hàng tháng, Tải dữ liệu, Gửi dữ liệu, Đăng xuất]", menu(activity).toString());
		assertTrue(content(activity) instanceof MainFragment);
		assertEquals(MessengerActivity.class.getName(), tap(activity, "Thông báo").getComponent().getClassName());
		assertEquals(ReportSellutByMonthActivity.class.getName(), tap(activity, "Báo cáo bán hàng tháng").getComponent().getClassName());
		tap(activity, "Tải dữ liệu");
		assertTrue(content(activity) instanceof DownloadFragment);
		tap(activity, "Gửi dữ liệu");
		assertTrue(content(activity) instanceof UploadFragment);
		tap(activity, "Trang chủ");
		assertTrue(content(activity) instanceof MainFragment);

		// The user button opens the employee info screen and passes the employee code as the
		// EMPLOYEECODE extra.
		activity.findViewById(R.id.action_user).performClick();
		Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals(EmployeeInfomationActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("PC01", info.getStringExtra("EMPLOYEECODE"));

		assertEquals(LoginActivity.class.getName(), tap(activity, "Đăng xuất").getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertFalse(Helper.isLogin());
		assertNull(Preferences.getString("EmployeeCode"));
		assertNull(Preferences.getString("access_token"));
		// The message service stops, so the next log-in starts it for its own employee.
		assertEquals(NotifyService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void onlyStaffOtherThanPcGetTheWorkingPlan() throws Exception {
		login("sup01", "sup123");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("[Trang chủ, Thông báo, Lịch làm việc, Báo cáo bán hàng tháng, Tải dữ liệu, Gửi dữ liệu, Đăng xuất]", menu(activity).toString());
		assertEquals(WorkingPlanActivity.class.getName(), tap(activity, "Lịch làm việc").getComponent().getClassName());
	}
}
