/*
 * Exercises the upload screen from end to end: one locked record of each kind is seeded in the
 * local database, the screen is opened from the drawer, upload is tapped, and UploadService and
 * then UploadImageService are run by hand. The checks cover what the stub CompanyServer stored and
 * that the screen's pending list empties. Other tests cover an upload with nothing pending, a
 * refused session, no network and a connection lost part way. They also cover leaving the screen
 * before the upload ends and the pending queries of UploadController and PCKPIController. Each
 * test logs in before it seeds or opens the screen.
 */
package vn.com.garromex.lenovo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import vn.com.garromex.lenovo.AppTest;
import vn.com.garromex.lenovo.MainActivity;
import vn.com.garromex.lenovo.R;
import vn.com.garromex.lenovo.MainActivityTest;
import vn.com.garromex.lenovo.core.Preferences;
import vn.com.garromex.lenovo.data.PCKPIController;
import vn.com.garromex.lenovo.data.UploadController;
import vn.com.garromex.lenovo.data.YDataContext;
import vn.com.garromex.lenovo.entites.AttendantInfo;
import vn.com.garromex.lenovo.entites.CompetitorResultInfo;
import vn.com.garromex.lenovo.entites.CompetitorResultItemInfo;
import vn.com.garromex.lenovo.entites.DisplayInfo;
import vn.com.garromex.lenovo.entites.DisplayItem;
import vn.com.garromex.lenovo.entites.DisplayItemInfo;
import vn.com.garromex.lenovo.entites.OutOfStockResultInfo;
import vn.com.garromex.lenovo.entites.OutOfStockResultItemInfo;
import vn.com.garromex.lenovo.entites.PCKPIResultInfo;
import vn.com.garromex.lenovo.entites.SellOutInfo;
import vn.com.garromex.lenovo.entites.SellOutPriceResultInfo;
import vn.com.garromex.lenovo.entites.SellOutPriceResultItemInfo;
import vn.com.garromex.lenovo.services.UploadImageService;
import vn.com.garromex.lenovo.services.UploadService;
import vn.com.garromex.stub.CompanyServer;

public class UploadFragmentTest extends AppTest {
	/**
	 * Today as a yyyyMMdd integer; it is the sale's Date and the check-in's AttendantId.
	 */
	private static final int TODAY = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
	/**
	 * Keys passed to CompanyServer.stored; they need not match the labels the screen lists, for
	 * example SELLOUT7 against "Type: SELLOUT".
	 */
	private static final String[] TYPES = { "SELLOUT7", "ATTENDANCE", "COMPETITOR", "OUTOFSTOCK", "PCKPI", "SELLOUTPRICE", "DISPLAY", "IMAGE" };

	/** Opens the upload screen from the drawer. */
	private static View openUpload() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivityTest.tap(main, "Gửi dữ liệu");
		// Fragment transactions commit later; running them here attaches the upload fragment
		// before its views are looked up.
		main.getFragmentManager().executePendingTransactions();
		// Returns the shared container, so the helpers find the views of whichever fragment fills
		// it.
		return main.findViewById(R.id.content_frame);
	}

	/** The rows the screen lists, as "Type: name". */
	private static List<String> listed(View screen) {
		ListView lv = screen.findViewById(R.id.listView1);
		List<String> rows = new ArrayList<String>();
		// Goes through the adapter rather than the visible children, so every row is counted
		// whether or not it is laid out; a row reads like "Type: SELLOUT: Khách tải lên HD15".
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			rows.add(((TextView) v.findViewById(R.id.description)).getText() + ": " + ((TextView) v.findViewById(R.id.title)).getText());
		}
		return rows;
	}

	/** Taps upload and runs the services it starts until the button comes back. */
	private static void upload(View screen) throws Exception {
		final Button button = screen.findViewById(R.id.button1);
		button.performClick();
		// The button is disabled at the click itself, before any service has run.
		assertFalse(button.isEnabled());
		// Robolectric only records started services, so each one is run by hand in the order the
		// upload needs: the data first, then the images it starts.
		runStartedService(UploadService.class);
		// The data upload is over once it has asked for the image service.
		waitFor("the image upload", () -> shadowOf(app()).peekNextStartedService() != null);
		runStartedService(UploadImageService.class);
		// The button coming back enabled marks the end of the whole upload.
		waitFor("the end of the upload", button::isEnabled);
		assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());
	}

	private static File photo(String name) throws Exception {
		File file = new File(app().getFilesDir(), name);
		// Four bytes, so the check-in's uploaded FileSize must be 4.
		Files.write(file.toPath(), new byte[] { 1, 2, 3, 4 });
		return file;
	}

	/** One locked record of each kind, as the shop screens save them, with values of this test. */
	private static void seed() throws Exception {
		YDataContext db = new YDataContext(app(), new Handler());
		SellOutInfo sale = new SellOutInfo();
		sale.ShopCode = "S001";
		sale.CustomerName = "Khách tải lên HD15";
		sale.Date = TODAY;
		sale.ProductCode = "A6000";
		sale.IMEI = "869999000015150";
		sale.Quantity = 1;
		sale.IsLocked = true;
		db.insert(sale);
		AttendantInfo checkIn = new AttendantInfo();
		checkIn.AttendantId = TODAY;
		checkIn.ShopCode = "S001";
		checkIn.AttendantPhoto = photo("hd15-checkin.jpg").getPath();
		checkIn.AttendantDate = System.currentTimeMillis();
		db.insert(checkIn);
		CompetitorResultInfo competitor = new CompetitorResultInfo();
		competitor.ShopCode = "S001";
		competitor.IsLocked = true;
		db.insert(competitor);
		CompetitorResultItemInfo quantity = new CompetitorResultItemInfo();
		// Items point at their header by id 1, which holds only while that header is the first row
		// of its table.
		quantity.CompetitorResultId = 1;
		quantity.CompetitorID = 2;
		// Values such as 715, 415, 3990015 and 1515 are distinct so that stored() can pick each
		// record out by one field.
		quantity.Quatity = 715;
		db.insert(quantity);
		OutOfStockResultInfo stock = new OutOfStockResultInfo();
		stock.ShopCode = "S001";
		stock.IsLocked = true;
		db.insert(stock);
		OutOfStockResultItemInfo stockItem = new OutOfStockResultItemInfo();
		stockItem.OutOfStockResultId = 1;
		stockItem.ProductCode = "A7000";
		stockItem.InStock = 415;
		db.insert(stockItem);
		SellOutPriceResultInfo price = new SellOutPriceResultInfo();
		price.ShopCode = "S001";
		price.IsLocked = true;
		db.insert(price);
		SellOutPriceResultItemInfo priceItem = new SellOutPriceResultItemInfo();
		priceItem.SellOutPriceResultId = 1;
		priceItem.ProductCode = "K4NOTE";
		priceItem.Price = 3990015.0;
		db.insert(priceItem);
		PCKPIResultInfo kpi = new PCKPIResultInfo();
		kpi.PCKPIId = 11;
		kpi.EmployeeCode = "PC02";
		kpi.ShopCode = "S001";
		kpi.Value = 1515;
		db.insert(kpi);
		DisplayInfo display = new DisplayInfo();
		display.ShopCode = "S001";
		display.Note = "Trưng bày HD15";
		display.IsLocked = true;
		db.insert(display);
		DisplayItemInfo image = new DisplayItemInfo();
		image.DisplayId = 1;
		// The display photo is saved as ".query"; the server later holds it under a ".jpg" name.
		image.ImagePath = photo("hd15-display.query").getPath();
		db.insert(image);
	}

	/** The record of the type the server stored from sup01 with that value, or null. */
	private static JSONObject stored(String type, String key, Object value) {
		// Values are compared in string form, and only records whose UploadedBy is "SUP01" in
		// upper case count, although the login used "sup01".
		for (JSONObject o : CompanyServer.stored(type))
			if (o.optString(key).equals(String.valueOf(value)) && "SUP01".equals(o.optString("UploadedBy")))
				return o;
		return null;
	}

	@Test
	public void uploadSendsEveryPendingRecordAndMarksItUploaded() throws Exception {
		loginAndDownload("sup01", "sup123");
		seed();
		View screen = openUpload();
		// Seven pending rows, one per seeded kind in seed order; the display's photo has no row of
		// its own.
		assertEquals("[Type: SELLOUT: Khách tải lên HD15, Type: ATTENDANCE: Điện Máy Sài Gòn Quận 1,"
				+ " Type: COMPETITOR: Điện Máy Sài Gòn Quận 1, Type: OUTOFSTOCK: Điện Máy Sài Gòn Quận 1,"
				+ " Type: PCKPI: Lê Hoàng Nam, Type: SELLOUTPRICE: Điện Máy Sài Gòn Quận 1, Type: DISPLAY: Hình ảnh trưng bày]",
				listed(screen).toString());
		upload(screen);
		// The screen is reopened on each poll so that its list is queried again from the database.
		waitFor("the uploaded marks", () -> listed(openUpload()).isEmpty());
		assertEquals("S001", stored("SELLOUT7", "IMEI", "869999000015150").getString("ShopCode"));
		assertEquals("S001", stored("ATTENDANCE", "ImageName", "hd15-checkin.jpg").getString("ShopCode"));
		// FileSize is the length of the four-byte photo.
		assertEquals(4, stored("ATTENDANCE", "ImageName", "hd15-checkin.jpg").getLong("FileSize"));
		assertEquals(2, stored("COMPETITOR", "Quantity", 715).getInt("CompetitorID"));
		assertEquals("A7000", stored("OUTOFSTOCK", "InStock", 415).getString("ProductCode"));
		assertEquals("K4NOTE", stored("SELLOUTPRICE", "Price", 3990015).getString("ProductCode"));
		assertEquals("PC02", stored("PCKPI", "Value", 1515).getString("EmployeeCode"));
		String displayId = stored("DISPLAY", "Note", "Trưng bày HD15").getString("DisplayId");
		// The image is tied to its display by the DisplayId the server stored, and its name gains
		// the "SUP01_" prefix and a ".jpg" ending.
		assertEquals("SUP01_hd15-display.jpg", stored("IMAGE", "DisplayId", displayId).getString("ImageName"));
	}

	@Test
	public void uploadThatSendsNothingStillEnds() throws Exception {
		login("sup01", "sup123");
		View screen = openUpload();
		// Nothing pending: the upload ends at once.
		AtomicReference<Intent> done = expectBroadcast("action.spiral.lenovo.upload_data");
		upload(screen);
		// An upload with nothing to send still ends without an ERROR extra.
		assertFalse(done.get().hasExtra("ERROR"));
		seed();
		screen = openUpload();
		List<String> pending = listed(screen);
		assertEquals(7, pending.size());
		// Refused by the server (a stale session): nothing is stored or marked uploaded.
		List<Integer> counts = new ArrayList<Integer>();
		// Snapshot of the server's counts per type, taken before the refused upload.
		for (String type : TYPES)
			counts.add(CompanyServer.stored(type).size());
		// Replaces the saved token so that the server refuses every request.
		Preferences.put("access_token", "stale");
		upload(screen);
		// After the refusal the same seven rows are still pending.
		assertEquals(pending, listed(screen));
		for (int i = 0; i < TYPES.length; i++)
			assertEquals(TYPES[i], (int) counts.get(i), CompanyServer.stored(TYPES[i]).size());
		// Offline: the error reaches the screen and the button comes back.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		final Button button = screen.findViewById(R.id.button1);
		// The upload helper is not used here because it waits for an image service, and an offline
		// run never starts one.
		button.performClick();
		runStartedService(UploadService.class);
		waitFor("the error", button::isEnabled);
		assertEquals("Không kết nối được với máy chủ. Vui lòng kiểm tra lại kết nối Internet.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());
		// Nothing was marked uploaded, so the list is unchanged.
		assertEquals(pending, listed(screen));
	}

	@Test
	public void connectionLostDuringTheUploadEndsItWithTheError() throws Exception {
		login("sup01", "sup123");
		seed();
		View screen = openUpload();
		// The connection drops after the service's first look at it.
		final AtomicInteger looks = new AtomicInteger();
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				new NetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED)) {
					@Override
					public boolean isConnected() {
						// True only on the first call, e.g. call 0 gives true and calls 1, 2 and
						// later give false, so the service starts and then finds the line gone.
						return looks.getAndIncrement() == 0;
					}
				});
		final Button button = screen.findViewById(R.id.button1);
		button.performClick();
		runStartedService(UploadService.class);
		waitFor("the error", button::isEnabled);
		assertEquals("Không kết nối được với máy chủ. Vui lòng kiểm tra lại kết nối Internet.", ShadowToast.getTextOfLatestToast());
		// All seven records stay pending after the failed run.
		assertEquals(7, listed(screen).size());
	}

	@Test
	public void uploadEndsAfterTheScreenIsLeft() throws Exception {
		login("sup01", "sup123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivityTest.tap(main, "Gửi dữ liệu");
		main.getFragmentManager().executePendingTransactions();
		// The upload starts, then the user goes home before either service has run.
		main.findViewById(R.id.button1).performClick();
		MainActivityTest.tap(main, "Trang chủ");
		AtomicReference<Intent> done = expectBroadcast("action.spiral.lenovo.upload_image");
		runStartedService(UploadService.class);
		waitFor("the image upload", () -> shadowOf(app()).peekNextStartedService() != null);
		runStartedService(UploadImageService.class);
		waitFor("the end of the upload", () -> done.get() != null);
		// Once the upload is over, no receiver is left registered for its final broadcast after
		// the screen was left.
		assertFalse(shadowOf(app()).hasReceiverForIntent(done.get()));
	}

	@Test
	public void kpiResultsAreMarkedUploadedBeforeTheNextLookUp() throws Exception {
		login("sup01", "sup123");
		PCKPIController kpis = new PCKPIController(new Handler());
		for (int i = 0; i < 2; i++) {
			PCKPIResultInfo kpi = new PCKPIResultInfo();
			// Two results, with ids 11 and 12, for the same employee.
			kpi.PCKPIId = 11 + i;
			kpi.EmployeeCode = "PC02";
			kpis.insert(kpi);
		}
		List<PCKPIResultInfo> sent = kpis.getPCKPIUploadByEmployee("PC02");
		assertEquals(2, sent.size());
		// While a cursor of the context is open its queue waits, as a slow queue does.
		Cursor open = kpis.rawQuery("SELECT 1");
		// The marks must be in place before the next lookup even while the queue is held.
		kpis.setUploaded(sent, true);
		// With nothing pending the lookup returns null, not an empty list.
		assertNull(kpis.getPCKPIUploadByEmployee("PC02"));
		// Frees the context's queue held by the cursor.
		open.close();
	}

	@Test
	public void pendingAreTheLockedRecordsNotYetUploaded() throws Exception {
		login("pc01", "pc123");
		YDataContext db = new YDataContext(app(), new Handler());
		for (int i = 0; i < 4; i++) {
			SellOutInfo sale = new SellOutInfo();
			sale.ShopCode = "S001";
			sale.CustomerName = "Khách " + i;
			// Sales by i: 0 is unlocked, 1 is locked and not uploaded, 2 and 3 are uploaded; only
			// "Khách 1" is pending.
			sale.IsLocked = i % 2 == 1;
			sale.IsUploaded = i >= 2;
			db.insert(sale);
			CompetitorResultInfo competitor = new CompetitorResultInfo();
			competitor.ShopCode = "S001";
			// Competitor by i: 1 is unlocked, and every other one is already uploaded, so none is
			// pending and Competitor() returns null.
			competitor.IsLocked = i != 1;
			competitor.IsUploaded = i != 1;
			db.insert(competitor);
			// Two photos of the first check-in; the second check-in was sent.
			AttendantInfo checkIn = new AttendantInfo();
			// Rows 0 and 1 share id 20160601 with Uploaded 0, and rows 2 and 3 share 20160602 with
			// Uploaded 1; the pending list shows one row for the shared id.
			checkIn.AttendantId = 20160601 + i / 2;
			checkIn.ShopCode = "S001";
			checkIn.Uploaded = i / 2;
			db.insert(checkIn);
			PCKPIResultInfo kpi = new PCKPIResultInfo();
			// KPI row 0 has no employee and rows 2 and 3 are uploaded, so only row 1's "PC01" is
			// pending.
			kpi.EmployeeCode = i == 0 ? null : "PC0" + i;
			kpi.IsUploaded = i > 1;
			db.insert(kpi);
		}
		UploadController pending = new UploadController(new Handler());
		List<DisplayItem> sales = pending.SellOut();
		assertEquals(1, sales.size());
		assertEquals("Khách 1", sales.get(0).Name);
		assertNull(pending.Competitor());
		List<DisplayItem> checkIns = pending.Attendance();
		assertEquals(1, checkIns.size());
		assertEquals(20160601, checkIns.get(0)._id);
		List<DisplayItem> kpis = pending.PCKPI();
		assertEquals(1, kpis.size());
		assertEquals("PC01", kpis.get(0).Value);
	}
}
