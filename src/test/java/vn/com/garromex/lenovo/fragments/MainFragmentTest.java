/*
 * Drives the shop list on the main screen and the shops adapter's search filter under Robolectric.
 * The first test logs in, builds MainActivity and waits for two shop rows. It then taps a drawer
 * entry, reads the first row, types a search and waits for one row. Last, it taps that row and
 * checks the intent that opens ShopPanelActivity. The second test builds a ShopsAdapter straight
 * from two hand-made shops and runs each query through the filter helper, which waits for the
 * filter to finish before it reads what the adapter shows.
 */
package vn.com.garromex.lenovo.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.com.garromex.lenovo.AppTest;
import vn.com.garromex.lenovo.MainActivity;
import vn.com.garromex.lenovo.MainActivityTest;
import vn.com.garromex.lenovo.R;
import vn.com.garromex.lenovo.ShopPanelActivity;
import vn.com.garromex.lenovo.entites.ShopResult;
import vn.com.garromex.lenovo.ui.ShopsAdapter;

public class MainFragmentTest extends AppTest {

	@Test
	public void listsTheShopsSearchesAndOpensTheTappedShop() throws Exception {
		loginAndDownload("sup01", "sup123");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listView);
		// Waits until the adapter reports both shops before any row or title is looked at.
		waitFor("the shops", () -> list.getCount() == 2);
		// A drawer entry's title goes to the title bar, not to a shop row.
		MainActivityTest.tap(activity, "Thông báo");
		assertEquals("Thông báo", title(activity));
		// Robolectric does not lay out list children by itself; populateItems creates them, so
		// getChildAt(0) is not null.
		shadowOf(list).populateItems();
		// A row title is position and count, then the name: the first of two rows starts "1/2.".
		assertEquals("1/2.Điện Máy Sài Gòn Quận 1", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		((EditText) activity.findViewById(R.id.search)).setText("thế giới");
		waitFor("the search", () -> list.getCount() == 1);
		// The row is built fresh from the adapter instead of read from the list's children, which
		// may still be the views from before the search; with one match the prefix is "1/1.".
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title);
		assertEquals("1/1.Thế Giới Di Động Quận 3", title.getText().toString());
		// No row view is passed; the list still sends the position and the item id to its
		// item-click listener.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopPanelActivity.class.getName(), next.getComponent().getClassName());
		// The tapped shop's code goes to the next screen as the SHOPCODE extra.
		assertEquals("S002", next.getStringExtra("SHOPCODE"));
	}

	static ShopResult shop(String code, String name, String address) {
		ShopResult shop = new ShopResult();
		shop.ShopCode = code;
		shop.ShopName = name;
		shop.ShopAddress = address;
		return shop;
	}

	/** Filters as the search box does and returns the codes then shown. */
	static String filter(ShopsAdapter adapter, String text) throws Exception {
		// A one-slot array lets the anonymous listener set a flag that the enclosing method can
		// read.
		final boolean[] done = new boolean[1];
		adapter.getFilter().filter(text, new Filter.FilterListener() {
			@Override
			public void onFilterComplete(int count) {
				done[0] = true;
			}
		});
		// Filtering runs off the main thread and reports back later, so the adapter is read only
		// after onFilterComplete has run.
		waitFor("the filter", () -> done[0]);
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			codes.add(adapter.getItem(i).ShopCode);
		// Returns the codes in the list's string form, such as "[S001, S002]", so tests compare
		// plain strings.
		return codes.toString();
	}

	@Test
	public void searchMatchesCodeNameOrAddressAndShowsNothingWhenNothingMatches() throws Exception {
		ArrayList<ShopResult> shops = new ArrayList<ShopResult>();
		shops.add(shop("S001", "Điện Máy Sài Gòn", "100 Nguyễn Huệ"));
		shops.add(shop("S002", "Thế Giới Di Động", "200 Võ Văn Tần"));
		ShopsAdapter adapter = ShopsAdapter.create(app(), new ListView(app()), shops);
		// Matching ignores case: "s002" finds the code S002.
		assertEquals("[S002]", filter(adapter, "s002"));
		assertEquals("[S001]", filter(adapter, "SÀI GÒN"));
		assertEquals("[S002]", filter(adapter, "võ văn"));
		// Two words, one from the code and one from the name, still match the one shop S001.
		assertEquals("[S001]", filter(adapter, "s001 điện"));
		// A query that matches nothing shows an empty list, not every shop.
		assertEquals("[]", filter(adapter, "xyz"));
		// Empty text brings back every shop in its first order.
		assertEquals("[S001, S002]", filter(adapter, ""));
	}
}
