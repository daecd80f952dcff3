/*
 * Checks YAdapter and YView against the item_reporting layout. YAdapter fills each view whose id
 * matches a Row field name, tags the view with its item and rebinds a reused view. YView finds
 * children by id or by name, shows numbers with grouping and reads them back, and passes a
 * Spinner's selection to an item-click listener.
 */
package vn.com.welrinix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.com.garromex.lenovo.R;
import vn.com.welrinix.library.entities.EntityInfoTest.Row;

@RunWith(RobolectricTestRunner.class)
public class YViewTest {

	static Row row(String name, int target, Double actual) {
		Row r = new Row();
		r.name = name;
		r.target = target;
		r.actual = actual;
		return r;
	}

	@Test
	public void adapterShowsEachFieldInTheViewOfTheSameName() {
		Context c = RuntimeEnvironment.getApplication();
		ListView lv = new ListView(c);
		YAdapter<Row> adapter = new YAdapter<Row>(c, lv, R.layout.item_reporting);
		adapter.setData(new ArrayList<Row>(Arrays.asList(row("Cửa hàng 1", 120, 98.5))));
		// addItems appends after the rows given to setData, giving two.
		adapter.addItems(Arrays.asList(row("Cửa hàng 2", 80, null)));
		assertEquals(2, lv.getAdapter().getCount());
		View v = adapter.getView(1, null, lv);
		YView y = YView.from(v);
		assertEquals("Cửa hàng 2", y.find(R.id.name).getText());
		// A child can be found by its id name as a string; the int 80 shows as "80".
		assertEquals("80", y.find("target").getText());
		// A null Double shows as empty text.
		assertEquals("", y.find(R.id.actual).getText());
		assertSame(adapter.getItem(1), v.getTag());
		// Passing v back as the reused view returns v itself, now bound to row 0, so y sees the
		// new values.
		assertSame(v, adapter.getView(0, v, lv));
		assertEquals("Cửa hàng 1", y.find(R.id.name).getText());
		assertEquals("98.5", y.find(R.id.actual).getText());
		assertEquals("", y.find(R.id.percent).getText());
	}

	@Test
	public void numbersAreShownGroupedAndReadBack() throws Exception {
		YView y = YView.from(RuntimeEnvironment.getApplication(), R.layout.item_reporting);
		YView t = y.find(R.id.target);
		// Integers show with comma groups: 1234567 gives "1,234,567".
		assertEquals("1,234,567", t.setText(1234567).getText());
		// Doubles round to two decimals: 1234.567 gives "1,234.57".
		assertEquals("1,234.57", t.setText(1234.567).getText());
		assertEquals("9,876,543,210", t.setValue(9876543210L).getText());
		// A float with one decimal keeps only that digit: 2.5f gives "2.5".
		assertEquals("2.5", t.setValue(2.5f).getText());
		assertEquals(Integer.valueOf(1234567), t.setText("1,234,567").getAsInteger());
		// Spaces are trimmed and the fraction is dropped, not rounded: " 12.9 " gives 12.
		assertEquals(Integer.valueOf(12), t.setText(" 12.9 ").getAsInteger());
		assertEquals(1234.5, t.setText("1,234.5").getAsNumber().doubleValue(), 0);
		assertNull(t.setText(" ").getAsInteger());
		// A null Integer leaves text that reads back as null.
		assertNull(t.setText((Integer) null).getAsNumber());
		try {
			t.setText("abc").getAsNumber();
			fail("abc parsed");
		} catch (ParseException e) {
		}
		assertNull(y.find("no_such_view"));
		// tryFind on a view that lacks the id gives back the YView it was called on.
		assertSame(t, t.tryFind(R.id.name));
	}

	@Test
	public void aSpinnerReportsThePickedItemToItsClickListener() {
		Spinner s = new Spinner(RuntimeEnvironment.getApplication());
		final int[] picked = { -1 };
		YView.from(s).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				picked[0] = position;
			}
		});
		// Spinner refuses item-click listeners, so YView hangs the listener on selection; a
		// selection at 1 reaches onItemClick as position 1.
		s.getOnItemSelectedListener().onItemSelected(s, null, 1, 1);
		assertEquals(1, picked[0]);
	}
}
