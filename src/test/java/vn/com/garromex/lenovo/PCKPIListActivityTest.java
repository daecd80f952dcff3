/*
 * Tests the KPI checklist a supervisor fills for each PC of a shop. The editor lists the shop's
 * staff in a spinner after one extra first entry; picking an employee loads a sectioned list of
 * KPI rows, where each tick takes effect without a save step. On resume, the list screen shows
 * each employee followed by the KPIs ticked for them, checked and disabled. The helpers wait for
 * the asynchronous loads because adapters are filled or replaced when data arrives.
 */
package vn.com.garromex.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import vn.com.garromex.lenovo.data.EmployeeController;
import vn.com.garromex.lenovo.entites.EmployeeStoreInfo;

public class PCKPIListActivityTest extends ShopScreens {

	/** Waits for the screen's section list to show rows and returns it. */
	private static ListView sections(Activity screen) throws Exception {
		final ListView lv = (ListView) screen.findViewById(R.id.section_list_view);
		waitFor("the rows", new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = lv.getAdapter();
				return a != null && a.getCount() > 0;
			}
		});
		// populateItems lays out the rows as child views, so getChildAt can reach their check
		// boxes and texts.
		shadowOf(lv).populateItems();
		return lv;
	}

	/** Opens the editor from the list and waits for the shop's PCs in its spinner. */
	private static PCKPIEditorActivity editor(ActivityController<PCKPIListActivity> list, int staff) throws Exception {
		list.get().findViewById(R.id.action_user).performClick();
		PCKPIEditorActivity editor = next(list.get(), PCKPIEditorActivity.class).get();
		final Spinner spinner = (Spinner) editor.findViewById(R.id.spinner1);
		waitFor("the shop's staff", new Callable<Boolean>() {
			public Boolean call() {
				return spinner.getCount() > 1;
			}
		});
		// The count is one more than the staff, so position 0 is not an employee and pick is
		// called with positions from 1.
		assertEquals(staff + 1, spinner.getCount());
		return editor;
	}

	/** Picks the employee at that position of the spinner and returns the KPI rows shown for them. */
	private static ListView pick(PCKPIEditorActivity editor, int position) throws Exception {
		final ListView lv = (ListView) editor.findViewById(R.id.section_list_view);
		// The old adapter is kept so the wait can spot its replacement; waiting on a row count
		// alone could pass on the previous employee's rows.
		final ListAdapter before = lv.getAdapter();
		((Spinner) editor.findViewById(R.id.spinner1)).setSelection(position);
		waitFor("the rows of the employee", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != before;
			}
		});
		return sections(editor);
	}

	private static String text(ListView lv, int row, int id) {
		return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static void tick(ListView lv, int row) {
		lv.getChildAt(row).findViewById(R.id.input).performClick();
	}

	@Test
	public void tickedKpisAreListedUnderTheEmployee() throws Exception {
		loginAndDownload("sup01", "sup123");
		ActivityController<PCKPIListActivity> list = open(PCKPIListActivity.class);
		ListView lv = pick(editor(list, 1), 1);
		// Six rows: section headers at 0 and 3, each followed by two KPIs.
		assertEquals(6, lv.getCount());
		assertEquals("Trưng bày (40 điểm)", text(lv, 0, R.id.listTextView));
		assertEquals("Đủ mẫu trưng bày", text(lv, 1, R.id.example_text_view));
		assertEquals("Tác phong (60 điểm)", text(lv, 3, R.id.listTextView));
		// Rows 1 and 5 are one KPI from each section.
		tick(lv, 1);
		tick(lv, 5);
		list.pause().resume();
		ListView results = sections(list.get());
		// Three rows: the employee's header, then the two ticked KPIs.
		assertEquals(3, results.getCount());
		assertEquals("Nguyễn Thị Lan", text(results, 0, R.id.listTextView));
		assertEquals("Đủ mẫu trưng bày", text(results, 1, R.id.example_text_view));
		assertEquals("Tư vấn khách hàng", text(results, 2, R.id.example_text_view));
		CheckBox box = (CheckBox) results.getChildAt(2).findViewById(R.id.input);
		assertTrue(box.isChecked());
		assertFalse(box.isEnabled());
	}

	@Test
	public void untickingDropsTheResultOfThatEmployeeAlone() throws Exception {
		loginAndDownload("sup01", "sup123");
		// A second PC is added to shop S001 so the spinner holds two employees.
		EmployeeStoreInfo second = new EmployeeStoreInfo();
		second.EmployeeCode = "PC02";
		second.ShopCode = "S001";
		new EmployeeController(new Handler()).insert(second);
		ActivityController<PCKPIListActivity> list = open(PCKPIListActivity.class);
		PCKPIEditorActivity editor = editor(list, 2);
		ListView lv = pick(editor, 1);
		tick(lv, 1);
		tick(lv, 2);
		// Ticking row 1 a second time clears it, leaving only row 2 ticked for the first employee.
		tick(lv, 1);
		lv = pick(editor, 2);
		tick(lv, 2);
		// The second employee's only tick is undone, so they get no results and no header.
		tick(lv, 2);
		list.pause().resume();
		ListView results = sections(list.get());
		// Two rows: the first employee's header and the KPI of row 2; the second employee does not
		// appear.
		assertEquals(2, results.getCount());
		assertEquals("Nguyễn Thị Lan", text(results, 0, R.id.listTextView));
		assertEquals("Standee đúng vị trí", text(results, 1, R.id.example_text_view));
	}
}
