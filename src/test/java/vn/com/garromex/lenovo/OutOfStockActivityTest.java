/*
 * Tests the out-of-stock report for a PC: display and stock figures entered on a product row are
 * saved, shown again with grouping, and locked, while rows left unfilled stay empty.
 */
package vn.com.garromex.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class OutOfStockActivityTest extends ShopScreens {

	@Test
	public void figuresPerProductAreSavedAndLocked() throws Exception {
		loginAndDownload("pc01", "pc123");
		ActivityController<OutOfStockActivity> list = open(OutOfStockActivity.class);
		list.get().findViewById(R.id.action_user).performClick();
		OutOfStockEditorActivity editor = next(list.get(), OutOfStockEditorActivity.class).get();
		assertEquals("Báo cáo thiếu hàng", title(editor));
		assertEquals("Lenovo A7000", row(editor, R.id.listView1, 1, R.id.title).getText().toString());
		row(editor, R.id.listView1, 1, R.id.inputDisplay).setText("3");
		row(editor, R.id.listView1, 1, R.id.inputStock).setText("1200");
		saveAndConfirm(editor);
		assertTrue(editor.isFinishing());
		backAndTap(list, 0);
		editor = next(list.get(), OutOfStockEditorActivity.class).get();
		EditText display = row(editor, R.id.listView1, 1, R.id.inputDisplay);
		assertEquals("3", display.getText().toString());
		// 1200 comes back as 1,200, so stored stock figures are shown with a grouping separator.
		assertEquals("1,200", row(editor, R.id.listView1, 1, R.id.inputStock).getText().toString());
		// Row 0 was not touched, so its stock input stays blank rather than showing zero.
		assertEquals("", row(editor, R.id.listView1, 0, R.id.inputStock).getText().toString());
		assertFalse(display.isEnabled());
	}
}
