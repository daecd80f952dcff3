package vn.com.garromex.lenovo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.com.garromex.lenovo.R;

@RunWith(RobolectricTestRunner.class)
public class SectionListAdapterTest {

	@Test
	public void headersComeWhereTheSectionChangesAndRowsMapToItems() {
		Application app = RuntimeEnvironment.getApplication();
		List<SectionListItem> items = Arrays.asList(new SectionListItem("a", "A"), new SectionListItem("b", "A"),
				new SectionListItem("c", "B"), new SectionListItem("d", null));
		ArrayAdapter<SectionListItem> linked = new ArrayAdapter<SectionListItem>(app, R.layout.section_view, R.id.listTextView, items);
		SectionListAdapter adapter = new SectionListAdapter(LayoutInflater.from(app), linked);
		assertEquals(7, adapter.getCount());
		assertEquals("A", adapter.getItem(0));
		assertSame(items.get(1), adapter.getItem(2));
		assertEquals("B", adapter.getItem(3));
		assertSame(items.get(2), adapter.getItem(4));
		assertEquals(null, adapter.getItem(5));
		assertSame(items.get(3), adapter.getItem(6));
		assertEquals(2, adapter.getItemId(4));
		assertFalse(adapter.isEnabled(3));
		assertTrue(adapter.isEnabled(4));
		assertEquals(1, adapter.getItemViewType(3));
		assertEquals(0, adapter.getItemViewType(4));
		FrameLayout parent = new FrameLayout(app);
		assertEquals("B", ((TextView) adapter.getView(3, null, parent).findViewById(R.id.listTextView)).getText().toString());
		assertEquals("c", ((TextView) adapter.getView(4, null, parent).findViewById(R.id.listTextView)).getText().toString());
	}
}
