/*
 * Checks the shop panel: the menus that pc01 and sup01 see, the map placeholder, the screens that
 * menu rows and the title icon start, and the refusal of entries before today's check-in. open
 * drains the intents started during setup so that tap sees only what the tap itself started. A
 * separate test reattaches the menu fragments to check that their entries are not listed twice.
 */
package vn.com.garromex.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.com.garromex.lenovo.data.AttendantController;
import vn.com.garromex.lenovo.entites.AttendantInfo;
import vn.com.garromex.lenovo.entites.MenuItemInfo;
import vn.com.garromex.lenovo.entites.ShopInfo;
import vn.com.garromex.lenovo.fragments.ShopFragment;
import vn.com.garromex.lenovo.fragments.ShopPanelFragment;

public class ShopPanelActivityTest extends AppTest {

	private static ShopPanelActivity open(String shopCode) {
		ShopPanelActivity activity = Robolectric.buildActivity(ShopPanelActivity.class, new Intent(app(), ShopPanelActivity.class).putExtra("SHOPCODE", shopCode)).setup().get();
		while (shadowOf(activity).getNextStartedActivity() != null);
		return activity;
	}

	private static List<String> menu(ShopPanelActivity activity) {
		ListView lv = (ListView) activity.findViewById(R.id.listView1);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++)
			titles.add(((MenuItemInfo) lv.getItemAtPosition(i)).getTitle());
		return titles;
	}

	/** Taps the menu row and returns the screen it opened, or null. */
	private static Intent tap(ShopPanelActivity activity, int position) {
		ListView lv = (ListView) activity.findViewById(R.id.listView1);
		// No row view is passed because only the position and id reach the listener.
		lv.performItemClick(null, position, lv.getItemIdAtPosition(position));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static int drawable(ImageView view) {
		// The resource the drawable was inflated from, so it can be compared with
		// R.drawable.nomap.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void menuFragmentsListTheirEntriesOnceWhenTheirViewIsMadeAgain() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ShopFragment grid = new ShopFragment();
		ShopPanelFragment list = new ShopPanelFragment();
		// commitNow runs each step at once; detach then attach destroys and rebuilds both views,
		// so a fragment that re-adds its entries would show eight rows, not four.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, grid).add(android.R.id.content, list).commitNow();
		host.getFragmentManager().beginTransaction().detach(grid).detach(list).commitNow();
		host.getFragmentManager().beginTransaction().attach(grid).attach(list).commitNow();
		assertEquals(4, ((GridView) grid.getView().findViewById(R.id.gridView1)).getCount());
		assertEquals(4, ((ListView) list.getView().findViewById(R.id.listView1)).getCount());
	}

	@Test
	public void pcPanelShowsItsMenuMapAndShopInfo() throws Exception {
		loginAndDownload("pc01", "pc123");
		ShopPanelActivity activity = open("S001");
		assertEquals(Arrays.asList(activity.getString(R.string.lable_attendant), activity.getString(R.string.lable_sellout),
				"Cập nhật số bán đối thủ", "Thiếu hàng", "Báo giá"), menu(activity));
		final ImageView map = (ImageView) activity.findViewById(R.id.icon);
		// The map is set after setup, so the placeholder is awaited rather than asserted.
		waitFor("the map placeholder", () -> drawable(map) == R.drawable.nomap);
		Intent attendance = tap(activity, 0);
		assertEquals(AttendantViewActivity.class.getName(), attendance.getComponent().getClassName());
		// The attendance screen gets the whole shop as a serialized ShopInfo, not just its code.
		assertEquals("S001", ((ShopInfo) attendance.getSerializableExtra("SHOP")).ShopCode);

		activity.findViewById(R.id.action_user).performClick();
		Intent info = shadowOf(activity).getNextStartedActivity();
		// The info screen is built from the intent the title icon started, so its labels show what
		// the panel passed on.
		ShopInfomationActivity details = Robolectric.buildActivity(ShopInfomationActivity.class, info).setup().get();
		assertEquals("S001", ((TextView) details.findViewById(R.id.lable_shopcode)).getText().toString());
		assertEquals("Điện Máy Sài Gòn Quận 1", ((TextView) details.findViewById(R.id.lable_shopname)).getText().toString());
		assertEquals("100 Nguyễn Huệ, Quận 1", ((TextView) details.findViewById(R.id.lable_shopaddress)).getText().toString());
		assertEquals("0283820001", ((TextView) details.findViewById(R.id.lable_contactphone)).getText().toString());
	}

	@Test
	public void entriesAreRefusedUntilTodaysCheckIn() throws Exception {
		loginAndDownload("sup01", "sup123");
		ShopPanelActivity activity = open("S002");
		assertEquals(Arrays.asList(activity.getString(R.string.lable_attendant), activity.getString(R.string.lable_wokingplan),
				activity.getString(R.string.lable_pckpi), activity.getString(R.string.lable_display), "Sell out Model by Shop"), menu(activity));
		// Row 2 starts nothing before a check-in; the alert explains why.
		assertNull(tap(activity, 2));
		assertEquals("Bạn chưa chấm công đầu vào", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());

		AttendantInfo checkIn = new AttendantInfo();
		checkIn.ShopCode = "S002";
		// The check-in id is today's date as a yyyyMMdd number, such as 20240506, which is what
		// the panel looks for.
		checkIn.AttendantId = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		new AttendantController(new Handler()).insert(checkIn);
		Intent next = tap(activity, 2);
		assertEquals(PCKPIListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("S002", next.getStringExtra("SHOPCODE"));
	}
}
