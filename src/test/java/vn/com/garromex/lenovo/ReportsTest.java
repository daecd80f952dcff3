/*
 * Tests the monthly sales report and the per-shop model report. Rows are found by matching their
 * joined label texts; the test notes the current actual figures, uploads a sale through the HTTP
 * upload, refreshes both screens and expects each affected figure to rise by the sale's quantity.
 * A second test checks that a refresh leaves the shown rows in place until the main thread applies
 * the new result.
 */
package vn.com.garromex.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import vn.com.garromex.lenovo.core.Helper;
import vn.com.garromex.lenovo.interfaces.ListViewItem;
import vn.com.welrinix.library.core.HttpUtils;

public class ReportsTest extends AppTest {

	/** Waits for the report, then the texts of the ids in the row whose first texts join to start, or null. */
	private static String[] row(Activity screen, String start, int... ids) throws Exception {
		// The report counts as loaded once the progress bar is gone.
		final View bar = screen.findViewById(R.id.progressBar2);
		waitFor("the report", () -> bar.getVisibility() == View.GONE);
		ListView lv = screen.findViewById(R.id.listView);
		// Views are built from the adapter for every row rather than taken from laid-out children,
		// so rows off screen are searched too.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			String[] texts = new String[ids.length];
			for (int k = 0; k < ids.length; k++)
				texts[k] = ((TextView) v.findViewById(ids[k])).getText().toString();
			// Texts are joined with | and compared by prefix, so "TOTAL|" matches the total row
			// whatever its figures, and "" matches the first row.
			if (String.join("|", texts).startsWith(start))
				return texts;
		}
		return null;
	}

	private static double actual(String[] row, int index) {
		// A row that is not found counts as 0, so a model with no sales yet starts at 0 and is
		// then expected at 3.
		return row == null ? 0 : Double.parseDouble(row[index]);
	}

	@Test
	public void reportsCountTheUploadedSales() throws Exception {
		loginAndDownload("sup01", "sup123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = MainActivityTest.tap(main, "Báo cáo bán hàng tháng");
		assertEquals(ReportSellutByMonthActivity.class.getName(), next.getComponent().getClassName());
		ReportSellutByMonthActivity month = Robolectric.buildActivity(ReportSellutByMonthActivity.class, next).setup().get();
		// The supervisor's whole team and targets; then the channel of shop S002 alone.
		assertEquals("TOTAL|86.0", String.join("|", row(month, "TOTAL|", R.id.name, R.id.target)));
		// The channel is chosen by its label; the action button then reloads the report for that
		// channel.
		Spinner spinner = month.findViewById(R.id.spinner1);
		for (int i = 0; i < spinner.getCount(); i++)
			if ("Chuỗi di động".equals(((ListViewItem) spinner.getItemAtPosition(i)).getLable()))
				spinner.setSelection(i);
		month.findViewById(R.id.action_user).performClick();
		int[] columns = { R.id.name, R.id.target, R.id.actual, R.id.percent };
		// The prefixes include the target, so "TABLET|6.0|" finds the tablet row whose target is
		// 6; index 2 is its actual column.
		double tablets = actual(row(month, "TABLET|6.0|", columns), 2);
		double total = actual(row(month, "TOTAL|36.0|", columns), 2);
		Intent open = new Intent().putExtra("SHOPCODE", "S002");
		ReportSellutModelByShopActivity shop = Robolectric.buildActivity(ReportSellutModelByShopActivity.class, open).setup().get();
		int[] shopColumns = { R.id.group, R.id.name, R.id.actual };
		double model = actual(row(shop, "TABLET|TAB2A7|", shopColumns), 2);
		double subtotal = actual(row(shop, "TABLET SUBTOTAL||", shopColumns), 2);
		double shopTotal = actual(row(shop, "TOTAL||", shopColumns), 2);

		// A sale of 3 tablets by the supervisor in shop S002, as the upload sends it.
		JSONObject sale = new JSONObject().put("ShopCode", "S002").put("ProductCode", "TAB2A7").put("Quantity", 3)
				.put("CustomerName", "Khách báo cáo HD14").put("Date", Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())));
		Map<String, String> form = new HashMap<String, String>();
		// The session token from log-in goes with the upload, and TYPE names the kind of data
		// sent.
		form.put("access_token", Helper.getAccessToken());
		form.put("TYPE", "SELLOUT7");
		assertTrue(HttpUtils.uploadViaHttp("http://ors.upload-server.example:1001/UploadData.ashx", form,
				new byte[][] { sale.toString().getBytes("UTF-8") }));

		month.findViewById(R.id.action_user).performClick();
		String[] after = row(month, "TABLET|6.0|", columns);
		assertEquals(tablets + 3, actual(after, 2), 0);
		// The percent is the actual over the target of 6, rounded: with no earlier sales, (0 + 3)
		// * 100 / 6 gives "50%".
		assertEquals(Math.round((tablets + 3) * 100 / 6) + "%", after[3]);
		assertEquals(total + 3, actual(row(month, "TOTAL|36.0|", columns), 2), 0);
		shop.findViewById(R.id.action_user).performClick();
		assertEquals(model + 3, actual(row(shop, "TABLET|TAB2A7|", shopColumns), 2), 0);
		assertEquals(subtotal + 3, actual(row(shop, "TABLET SUBTOTAL||", shopColumns), 2), 0);
		assertEquals(shopTotal + 3, actual(row(shop, "TOTAL||", shopColumns), 2), 0);
	}

	@Test
	public void aRefreshReplacesTheShownRowsOnlyOnTheMainThread() throws Exception {
		loginAndDownload("sup01", "sup123");
		Activity month = Robolectric.buildActivity(ReportSellutByMonthActivity.class).setup().get();
		Activity shop = Robolectric.buildActivity(ReportSellutModelByShopActivity.class, new Intent().putExtra("SHOPCODE", "S002")).setup().get();
		// Names of the declared fields read reflectively on each screen, in the same order as
		// screens below.
		String[] workers = { "thread", "th" };
		Activity[] screens = { month, shop };
		for (int i = 0; i < 2; i++) {
			// An empty prefix only waits for the first load and matches its first row.
			row(screens[i], "");
			ListView lv = screens[i].findViewById(R.id.listView);
			// The first item of the current adapter is kept so the old rows can be told from the
			// refreshed ones.
			Object shown = lv.getAdapter().getItem(0);
			screens[i].findViewById(R.id.action_user).performClick();
			Field worker = screens[i].getClass().getDeclaredField(workers[i]);
			worker.setAccessible(true);
			((Thread) worker.get(screens[i])).join(20000);
			// The worker has its answer; until the main thread runs, the list keeps what it showed.
			assertSame(shown, lv.getAdapter().getItem(0));
			// Waiting again lets the main thread apply the refreshed rows, which are new objects.
			row(screens[i], "");
			assertNotSame(shown, lv.getAdapter().getItem(0));
		}
	}
}
