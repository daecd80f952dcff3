/*
 * Robolectric tests of the competitor quantity screens for a PC user who has logged in and
 * downloaded data. They enter quantities on per-brand rows in the editor, then reopen it to see
 * which values were kept and whether the inputs are locked. A saved entry comes back disabled; an
 * entry left without saving comes back as an editable draft.
 */
package vn.com.garromex.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class CompetitorActivityTest extends ShopScreens {

	@Test
	public void quantitiesAreSavedAndLocked() throws Exception {
		loginAndDownload("pc01", "pc123");
		ActivityController<CompetitorActivity> list = open(CompetitorActivity.class);
		list.get().findViewById(R.id.action_user).performClick();
		CompetitorEditorActivity editor = next(list.get(), CompetitorEditorActivity.class).get();
		assertEquals("Samsung", row(editor, R.id.listView1, 0, R.id.title).getText().toString());
		row(editor, R.id.listView1, 0, R.id.input).setText("5");
		// Row 1 is left empty on purpose, so the reopened editor can show that an untouched row
		// stays blank rather than turning into zero.
		row(editor, R.id.listView1, 2, R.id.input).setText("12");
		saveAndConfirm(editor);
		assertTrue(editor.isFinishing());
		// Going back to the list and tapping its first entry reopens the record just saved, whose
		// inputs must now be disabled.
		backAndTap(list, 0);
		editor = next(list.get(), CompetitorEditorActivity.class).get();
		EditText samsung = row(editor, R.id.listView1, 0, R.id.input);
		assertEquals("5", samsung.getText().toString());
		assertEquals("", row(editor, R.id.listView1, 1, R.id.input).getText().toString());
		assertEquals("12", row(editor, R.id.listView1, 2, R.id.input).getText().toString());
		assertFalse(samsung.isEnabled());
	}

	@Test
	public void leavingUnsavedKeepsTheDraftWithoutBadNumbers() throws Exception {
		loginAndDownload("pc01", "pc123");
		ActivityController<CompetitorEditorActivity> editor = open(CompetitorEditorActivity.class);
		row(editor.get(), R.id.listView1, 0, R.id.input).setText("7");
		// An eleven-digit figure is typed here; the reopened draft shows this row empty, so a
		// number that large is not kept.
		row(editor.get(), R.id.listView1, 1, R.id.input).setText("99999999999");
		editor.get().findViewById(R.id.action_menu).performClick();
		// The editor is torn down without saving; the draft must survive this, and the final
		// assertion finds no saved entry in the list.
		editor.pause().stop().destroy();
		CompetitorEditorActivity again = open(CompetitorEditorActivity.class).get();
		EditText samsung = row(again, R.id.listView1, 0, R.id.input);
		assertEquals("7", samsung.getText().toString());
		assertTrue(samsung.isEnabled());
		assertEquals("", row(again, R.id.listView1, 1, R.id.input).getText().toString());
		assertEquals(0, ((ListView) open(CompetitorActivity.class).get().findViewById(R.id.listView2)).getCount());
	}
}
