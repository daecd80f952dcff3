/*
 * Drives the sell-out screen of shop S001 as user pc01 through Robolectric, entering sales and
 * no-sale entries into the form and reading back what lands in the SellOuts table. The helpers
 * share the activity and its list: openNew must run first, fill and type set fields, save taps the
 * title icon and answers the confirmation, and saved or alerted wait for the list or for an alert,
 * since the screen loads and checks in the background. Further tests cover the Luhn IMEI check and
 * the pager screen.
 */
package vn.com.garromex.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.com.garromex.lenovo.core.Helper;
import vn.com.garromex.lenovo.core.Preferences;
import vn.com.garromex.lenovo.data.SellOutController;
import vn.com.garromex.lenovo.entites.SellOutInfo;
import vn.com.welrinix.library.core.HttpUtils;

public class SellOutActivityTest extends AppTest {

	private SellOutActivity activity;
	private ListView list;

	/** Opens shop S001's sell-out screen as pc01 and taps the new-sale icon. */
	private void openNew() throws Exception {
		loginAndDownload("pc01", "pc123");
		// The SHOPCODE extra selects the shop whose sell-outs the screen lists and saves.
		activity = Robolectric.buildActivity(SellOutActivity.class, new Intent(app(), SellOutActivity.class).putExtra("SHOPCODE", "S001")).setup().get();
		list = (ListView) activity.findViewById(R.id.listView1);
		// The product and colour adapters arrive after setup, so filling the form any earlier
		// would find nothing to select.
		waitFor("the products and colours", () -> ((Spinner) activity.findViewById(R.id.spinner1)).getAdapter() != null
				&& ((AutoCompleteTextView) activity.findViewById(R.id.autoCompleteTextView1)).getAdapter() != null);
		activity.findViewById(R.id.action_user).performClick();
	}

	private void type(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Fills the form. */
	private void fill(String name, String product, int colour, String imei) {
		type(R.id.fullName, name);
		type(R.id.autoCompleteTextView1, product);
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(colour);
		type(R.id.imei, imei);
	}

	/** Taps the save icon and answers Lưu when asked to confirm; returns the first alert's message. */
	private String save() throws Exception {
		activity.findViewById(R.id.action_user).performClick();
		// Only the newest dialog is read; a form error shows its message instead of the question,
		// and that message is returned without pressing anything.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
		if (message.equals("Bạn chắc chắn muốn lưu?")) {
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling the main looper runs the work the positive button posted, so the save starts
			// before the caller waits.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return message;
	}

	/** Waits for the server's check to answer with an alert of the message. */
	private static void alerted(final String message) throws Exception {
		waitFor(message, () -> message.equals(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()));
	}

	private void saved(final int count) throws Exception {
		waitFor(count + " records", () -> list.getCount() == count);
	}

	private void tap(int position) {
		// A fresh row view from the adapter stands in for the clicked child, since the list may
		// not have laid out its children.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	private static List<SellOutInfo> sales() {
		// Rows come straight from the table in _id order, so index 0 is always the first entry
		// saved.
		return new SellOutController(new Handler()).select(SellOutInfo.class, "SELECT * FROM SellOuts ORDER BY _id");
	}

	/** A valid IMEI: the 14 digits and their Luhn check digit. */
	private static String imei(String digits) {
		// Index 0 is weighted 1, index 1 weighted 2 and so on, and a two-digit product adds its
		// digits. For 86270500000001: 8+3+2+5+0+1+0…+2 = 21, so the check digit is (10-1)%10 = 9;
		// the outer %10 turns a sum that is already a multiple of ten into 0 instead of 10.
		int sum = 0;
		for (int i = 0; i < 14; i++) {
			int d = (digits.charAt(i) - '0') * (i % 2 + 1);
			sum += d / 10 + d % 10;
		}
		return digits + (10 - sum % 10) % 10;
	}

	@Test
	public void saleAndNoSaleAreSavedEditedAndLocked() throws Exception {
		openNew();
		String imei = imei("86270500000001");
		type(R.id.phone, "0909000001");
		// A partial, lower-case product is typed so that the code must come from the suggestion
		// list.
		fill("Lê Văn An", "a6", 2, imei);
		final AutoCompleteTextView product = (AutoCompleteTextView) activity.findViewById(R.id.autoCompleteTextView1);
		final ArrayAdapter<?> suggestions = (ArrayAdapter<?>) product.getAdapter();
		waitFor("the suggestions", () -> suggestions.getCount() == 1);
		// Putting the suggestion's own string into the field acts as choosing it; the stored code
		// and name below come from that suggestion.
		product.setText(suggestions.getFilter().convertResultToString(suggestions.getItem(0)));
		save();
		saved(1);
		activity.findViewById(R.id.rbnosell).performClick();
		assertEquals("NOSELL", text(R.id.fullName));
		save();
		saved(2);
		SellOutInfo sale = sales().get(0);
		assertEquals("A6000", sale.ProductCode);
		assertEquals("Lenovo A6000", sale.ProductName);
		assertEquals(2, sale.ColorId);
		assertEquals(imei, sale.IMEI);
		assertFalse(sale.NoSell);
		assertTrue(sales().get(1).NoSell);

		// The sale opened after the no-sale entry shows its fields.
		activity.onBackPressed();
		// The sale sits at position 1 while it is sales().get(0), so the list shows the newest
		// entry first.
		tap(1);
		assertEquals("Lê Văn An", text(R.id.fullName));
		assertEquals(imei, text(R.id.imei));
		assertEquals("A6000", text(R.id.autoCompleteTextView1));
		// Saved again with its own IMEI, it is not refused as a duplicate.
		activity.findViewById(R.id.action_user).performClick();
		type(R.id.phone, "0909000002");
		// Getting the question back, rather than a refusal, shows the sale's own IMEI is not
		// counted as a duplicate.
		assertEquals("Bạn chắc chắn muốn lưu?", save());
		waitFor("the edit", () -> "0909000002".equals(sales().get(0).CustomerPhone));
		// The count stays at two, so the edit updated the row instead of adding one.
		assertEquals(2, sales().size());

		activity.onBackPressed();
		// A long press on one row followed by a tap on the other selects both; the asserts that
		// follow expect both rows locked.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getItemIdAtPosition(1));
		tap(0);
		activity.findViewById(R.id.action_user).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sales().get(0).IsLocked);
		assertTrue(sales().get(1).IsLocked);
		// The table changes before the list reloads, so the test waits for the adapter to show the
		// lock.
		waitFor("the list to reload", () -> ((SellOutInfo) list.getItemAtPosition(1)).IsLocked);
		tap(1);
		assertEquals(View.GONE, activity.findViewById(R.id.input).getVisibility());
	}

	@Test
	public void incompleteSalesAndKnownImeisAreRefused() throws Exception {
		openNew();
		String sold = imei("86270500000002");
		fill("Trần Thị Bình", "A7000", 1, sold);
		save();
		saved(1);
		// This IMEI is sent to the server for another shop and never stored here, so only the
		// server's check can refuse it.
		String uploaded = imei("86270500000003");
		Map<String, String> form = new HashMap<String, String>();
		form.put("access_token", Helper.getAccessToken());
		form.put("TYPE", "SELLOUT7");
		String record = "{\"ShopCode\":\"S002\",\"Date\":20150101,\"ProductCode\":\"A7000\",\"IMEI\":\"" + uploaded + "\"}";
		assertTrue(HttpUtils.uploadViaHttp("http://ors.upload-server.example:1001/UploadData.ashx", form, new byte[][] { record.getBytes("UTF-8") }));

		fill("", "A7000", 1, "");
		assertEquals("Vui lòng nhập tên khách hàng", save());
		fill("Phạm Văn Cường", "A7000", 0, "");
		assertEquals("Vui lòng chọn màu sản phẩm", save());
		fill("Phạm Văn Cường", "Z9", 1, "");
		assertEquals("Không tìm thấy sản phẩm", save());
		// The last digit is swapped for 9, or 0 when it already is 9, so the Luhn check is sure to
		// fail.
		fill("Phạm Văn Cường", "A7000", 1, sold.substring(0, 14) + (sold.charAt(14) == '9' ? 0 : 9));
		assertEquals("IMEI không hợp lệ.", save());
		// This number passes the checksum but lacks the 862705 start that the accepted IMEIs
		// share.
		fill("Phạm Văn Cường", "A7000", 1, imei("35270500000004"));
		assertEquals("IMEI không phải là dòng điện thoại Lenovo.", save());
		fill("Phạm Văn Cường", "A7000", 1, sold);
		assertEquals("IMEI đã được bán.", save());
		fill("Phạm Văn Cường", "A7000", 1, uploaded);
		save();
		alerted("Sản phẩm đã được bán.");
		// The server's refusal leaves the table at the one sale saved above.
		assertEquals(1, sales().size());
		// A no-sale chosen after the refusal carries none of the refused sale's fields.
		activity.findViewById(R.id.rbnosell).performClick();
		assertEquals("Bạn chắc chắn muốn lưu?", save());
		saved(2);
		SellOutInfo noSale = sales().get(1);
		assertTrue(noSale.NoSell);
		assertNull(noSale.IMEI);
		assertNull(noSale.ProductCode);
		assertEquals(0, noSale.ColorId);

		// The server's check fails, here on an expired session: the user is told and nothing is saved.
		activity.findViewById(R.id.rbsell).performClick();
		fill("Phạm Văn Cường", "A7000", 1, imei("86270500000006"));
		// Replacing the stored token makes the server check fail, which must block the save just
		// as a refusal does.
		Preferences.put("access_token", "expired");
		save();
		alerted("Không kiểm tra được IMEI, dữ liệu chưa được lưu. Vui lòng kiểm tra lại kết nối Internet");
		assertEquals(2, sales().size());
	}

	@Test
	public void imeiCheckIsLuhnOnFifteenDigits() {
		// Genuine check digits come from imei(); the cases below change length, one digit or one
		// character, then pass empty and null.
		String valid = imei("86270500000005");
		assertTrue(Helper.checkIMEI(valid));
		assertTrue(Helper.checkIMEI("490154203237518"));
		assertFalse(Helper.checkIMEI("490154203237517"));
		assertFalse(Helper.checkIMEI(valid.substring(1)));
		assertFalse(Helper.checkIMEI(valid + "0"));
		assertFalse(Helper.checkIMEI(valid.substring(0, 14) + "x"));
		assertFalse(Helper.checkIMEI(""));
		assertFalse(Helper.checkIMEI(null));
	}

	@Test
	public void theCustomerPagerScreenShowsItsPage() {
		// Only one page is expected in the pager, and it must show the customer-name field.
		CopyOfSellOutActivity screen = Robolectric.buildActivity(CopyOfSellOutActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, screen.pager.getAdapter().getCount());
		assertTrue(screen.pager.findViewById(R.id.fullName).isShown());
	}
}
