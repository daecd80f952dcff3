/*
 * Logs in as pc01, opens the sell-out price list of S001, starts a new price editor from the title
 * icon, sets a price on the Lenovo Tab 2 A7 row and saves with confirmation. Reopening the saved
 * entry from the list must show that price grouped, leave other rows empty and disable the saved
 * row.
 */
package vn.com.garromex.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SellOutPriceActivityTest extends ShopScreens {

	@Test
	public void pricesPerProductAreSavedAndLocked() throws Exception {
		loginAndDownload("pc01", "pc123");
		ActivityController<SellOutPriceActivity> list = open(SellOutPriceActivity.class);
		list.get().findViewById(R.id.action_user).performClick();
		SellOutPriceEditorActivity editor = next(list.get(), SellOutPriceEditorActivity.class).get();
		assertEquals("Lenovo Tab 2 A7", row(editor, R.id.listView1, 3, R.id.title).getText().toString());
		row(editor, R.id.listView1, 3, R.id.input).setText("2490000");
		saveAndConfirm(editor);
		assertTrue(editor.isFinishing());
		backAndTap(list, 0);
		editor = next(list.get(), SellOutPriceEditorActivity.class).get();
		EditText tab = row(editor, R.id.listView1, 3, R.id.input);
		// The stored 2490000 comes back grouped with commas as 2,490,000.
		assertEquals("2,490,000", tab.getText().toString());
		assertEquals("", row(editor, R.id.listView1, 0, R.id.input).getText().toString());
		assertFalse(tab.isEnabled());
	}
}
