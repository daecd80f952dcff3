/*
 * Checks the monthly working-plan grid as a supervisor sees it, both across all shops and for one
 * shop's staff. assertPage rebuilds the seven expected days of a page from the calendar: the
 * header cell numbers, today in red, and for each day the weekday's plan code with its background
 * colour. list waits for the plans to load, and the paging test clicks past the first and last
 * page to show that paging stops there.
 */
package vn.com.garromex.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.com.garromex.lenovo.data.ShopController;
import vn.com.garromex.lenovo.entites.AttendantInfo;
import vn.com.garromex.lenovo.entites.WorkingPlanResult1;

public class WorkingPlanTest extends AppTest {
	// The stand-in's plan templates (stubs/data.json), Monday..Sunday.
	private static final String[] PC01 = { "S1", "S1", "S2", "S2", "W", "X", "O" };
	private static final String[] PC02 = { "S2", "S2", "S1", "S1", "W", "O", "X" };
	/**
	 * Background colour expected behind each plan code in a row's cell.
	 */
	private static final Map<String, Integer> COLOURS = new HashMap<String, Integer>();
	static {
		COLOURS.put("S1", Color.WHITE);
		COLOURS.put("S2", Color.rgb(128, 128, 128));
		COLOURS.put("W", Color.rgb(84, 130, 53));
		COLOURS.put("X", Color.rgb(112, 48, 160));
		COLOURS.put("O", Color.rgb(255, 192, 0));
	}

	private static TextView cell(View parent, int i) {
		// Cells are found by name, control1 to control7, both in the header and in each row.
		return parent.findViewById(parent.getResources().getIdentifier("control" + i, "id", "vn.com.garromex.lenovo"));
	}

	/** The page's seven days: in the header, and in the row as the plan code in its colour. */
	private static void assertPage(View screen, View row, String[] week, int page) {
		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.DATE), max = c.getActualMaximum(Calendar.DATE);
		for (int i = 1; i <= 7; i++) {
			// Page p covers days (p-1)*7+1 to p*7; page 5 covers 29 to 35, and days past the
			// month's length expect empty cells.
			int day = (page - 1) * 7 + i;
			assertEquals(day <= max ? String.valueOf(day) : "", cell(screen, i).getText().toString());
			// Only today's header number is red (0xFFCC0000); every other one is black.
			assertEquals(day == today ? 0xFFCC0000 : Color.BLACK, cell(screen, i).getCurrentTextColor());
			String code = null;
			if (day <= max) {
				// Setting the date on the same calendar gives that day's weekday; today and max
				// were read before this change.
				c.set(Calendar.DATE, day);
				// DAY_OF_WEEK runs Sunday=1 to Saturday=7, and +5 mod 7 maps Monday (2) to 0 and
				// Sunday (1) to 6, matching the Monday-first arrays.
				code = week[(c.get(Calendar.DAY_OF_WEEK) + 5) % 7];
			}
			assertEquals("day " + day, code == null ? "" : code, cell(row, i).getText().toString());
			if (code != null)
				assertEquals((int) COLOURS.get(code), ((ColorDrawable) cell(row, i).getBackground()).getColor());
		}
	}

	private static ListView list(final View screen) throws Exception {
		final ListView lv = screen.findViewById(R.id.listView1);
		// Plans load after setup, so a non-empty adapter is the sign they are in.
		waitFor("the plans", () -> lv.getAdapter().getCount() > 0);
		return lv;
	}

	@Test
	public void supervisorSeesHisStaffsPlansInAllShops() throws Exception {
		loginAndDownload("sup01", "sup123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = MainActivityTest.tap(main, "Lịch làm việc");
		assertEquals(WorkingPlanActivity.class.getName(), next.getComponent().getClassName());
		WorkingPlanActivity plan = Robolectric.buildActivity(WorkingPlanActivity.class, next).setup().get();
		View screen = plan.getWindow().getDecorView();
		ListView lv = list(screen);
		assertEquals(2, lv.getAdapter().getCount());
		// Today's page: the 15th gives 14/7+1 = 3.
		int page = (Calendar.getInstance().get(Calendar.DATE) - 1) / 7 + 1;
		// Row order is not assumed; each row is checked against the person its name shows.
		for (int i = 0; i < 2; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			String name = ((TextView) row.findViewById(R.id.title)).getText().toString();
			String shop = ((TextView) row.findViewById(R.id.shopname)).getText().toString();
			if (name.equals("Nguyễn Thị Lan")) {
				assertEquals("Điện Máy Sài Gòn Quận 1", shop);
				assertPage(screen, row, PC01, page);
			} else {
				assertEquals("Lê Hoàng Nam", name);
				assertEquals("Thế Giới Di Động Quận 3", shop);
				assertPage(screen, row, PC02, page);
			}
		}
	}

	@Test
	public void shopPlanShowsTheShopsOtherStaffPageByPage() throws Exception {
		loginAndDownload("sup01", "sup123");
		AttendantInfo checkIn = new AttendantInfo();
		checkIn.ShopCode = "S001";
		checkIn.AttendantId = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		// A check-in for today is stored first, since the panel refuses entries without one.
		new ShopController(new Handler()).insert(checkIn);
		ShopPanelActivity panel = Robolectric.buildActivity(ShopPanelActivity.class,
				new Intent().putExtra("SHOPCODE", "S001")).setup().get();
		ListView menu = panel.findViewById(R.id.listView1);
		menu.performItemClick(null, 1, 2);
		Intent next = shadowOf(panel).getNextStartedActivity();
		assertEquals(EmployeeShopActivity.class.getName(), next.getComponent().getClassName());
		EmployeeShopActivity plan = Robolectric.buildActivity(EmployeeShopActivity.class, next).setup().get();
		View screen = plan.getWindow().getDecorView();
		ListView lv = list(screen);
		assertEquals(1, lv.getAdapter().getCount());
		int page = (Calendar.getInstance().get(Calendar.DATE) - 1) / 7 + 1;
		// The month's last page: 31 days gives 30/7+1 = 5, and 28 days gives 4.
		int last = (Calendar.getInstance().getActualMaximum(Calendar.DATE) - 1) / 7 + 1;
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("Nguyễn Thị Lan", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertPage(screen, row, PC01, page);
		// Paging stops at the first and at the last page of the month.
		for (int i = 0; i < 6; i++)
			screen.findViewById(R.id.left).performClick();
		// Passing the old row as the recycled view checks that the adapter redraws it for the new
		// page.
		assertPage(screen, lv.getAdapter().getView(0, row, lv), PC01, 1);
		for (int i = 0; i < 6; i++)
			screen.findViewById(R.id.right).performClick();
		assertPage(screen, lv.getAdapter().getView(0, row, lv), PC01, last);
	}

	@Test
	public void getWorkingReadsDays1To31() {
		WorkingPlanResult1 plan = new WorkingPlanResult1();
		plan.DAY1 = "W";
		plan.DAY31 = "H";
		// Days 1 to 31 map to DAY1..DAY31; an unset day and 0 or 32 give null.
		assertEquals("W", plan.getWorking(1));
		assertEquals("H", plan.getWorking(31));
		assertNull(plan.getWorking(2));
		assertNull(plan.getWorking(0));
		assertNull(plan.getWorking(32));
	}
}
