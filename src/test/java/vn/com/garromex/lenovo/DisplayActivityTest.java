/*
 * Tests the display screens for a supervisor: an entry with a note and a camera photo, and lock
 * mode on the list. takePhoto stands in for the camera by answering the capture intent with a JPEG
 * written to the path the intent names, so the editor's result handling and photo storage run as
 * they would after a real capture. Stored photos are read back through DisplayController to check
 * their count, type and size, and the list is checked after saving and locking.
 */
package vn.com.garromex.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import vn.com.garromex.lenovo.data.DisplayController;
import vn.com.garromex.lenovo.entites.DisplayInfo;
import vn.com.garromex.lenovo.entites.DisplayItemInfo;

public class DisplayActivityTest extends ShopScreens {

	/** Plays the camera: writes a photo where the capture intent says and returns to the screen. */
	static void takePhoto(ActivityController<? extends Activity> screen) throws Exception {
		// The editor must have asked for a result with the image capture action; the EXTRA_OUTPUT
		// Uri of that intent gives the file the camera is expected to write.
		ShadowActivity.IntentForResult capture = shadowOf(screen.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(photo);
		// A 1200x900 bitmap is written so that the stored copy can later be checked at half size,
		// 600x450.
		Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		// Pausing before the result is delivered and resuming after it follows the lifecycle of a
		// return from the camera, so the activity's result handling runs between the two.
		screen.pause();
		shadowOf(screen.get()).receiveResult(capture.intent, Activity.RESULT_OK, null);
		screen.resume();
	}

	@Test
	public void aDisplayWithNoteAndPhotoIsSavedAndLocked() throws Exception {
		loginAndDownload("sup01", "sup123");
		ActivityController<DisplayActivity> list = open(DisplayActivity.class);
		list.get().findViewById(R.id.action_user).performClick();
		ActivityController<DisplayEditorActivity> editor = next(list.get(), DisplayEditorActivity.class);
		noDialogShowing();
		((EditText) editor.get().findViewById(R.id.note)).setText("Quầy mới");
		final ImageView slot = (ImageView) editor.get().findViewById(R.id.control2);
		slot.performClick();
		takePhoto(editor);
		waitFor("the photo in its slot", new Callable<Boolean>() {
			public Boolean call() {
				return slot.getDrawable() != null;
			}
		});
		// getItems(1) reads the photos of the display record numbered 1; exactly one, with image
		// type 1, is expected after tapping the control2 slot.
		List<DisplayItemInfo> photos = new DisplayController(new Handler()).getItems(1);
		assertEquals(1, photos.size());
		assertEquals(1, photos.get(0).ImageType);
		Bitmap stored = BitmapFactory.decodeFile(photos.get(0).ImagePath);
		// Each side is halved, 1200 to 600 and 900 to 450, so the photo is stored scaled down
		// rather than as captured.
		assertEquals(600, stored.getWidth());
		assertEquals(450, stored.getHeight());
		editor.get().findViewById(R.id.action_menu).performClick();
		assertTrue(editor.get().isFinishing());

		// Pause and resume should make the list load the new entry; the wait below allows for the
		// load finishing later.
		list.pause().resume();
		final ListView lv = (ListView) list.get().findViewById(R.id.listView1);
		waitFor("the display in the list", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getCount() == 1;
			}
		});
		TextView note = row(list.get(), R.id.listView1, 0, R.id.description);
		assertEquals("Quầy mới", note.getText().toString());
		// A long press starts lock mode with row 0 picked; the action_user button then applies the
		// lock, and the wait confirms the reloaded row is locked.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		list.get().findViewById(R.id.action_user).performClick();
		waitFor("the list reloaded", new Callable<Boolean>() {
			public Boolean call() {
				return ((DisplayInfo) lv.getItemAtPosition(0)).IsLocked;
			}
		});
		// Tapping the locked entry opens the editor read-only: the note keeps its text but the
		// note and the photo slot are disabled.
		shadowOf(lv).performItemClick(0);
		editor = next(list.get(), DisplayEditorActivity.class);
		assertEquals("Quầy mới", ((EditText) editor.get().findViewById(R.id.note)).getText().toString());
		assertFalse(editor.get().findViewById(R.id.note).isEnabled());
		assertFalse(editor.get().findViewById(R.id.control2).isEnabled());
	}

	@Test
	public void lockModeStartedOnALockedDisplayPicksOthersByTap() throws Exception {
		loginAndDownload("sup01", "sup123");
		DisplayController controller = new DisplayController(new Handler());
		// Two displays for shop S001 are inserted directly with times 1000 and 1001; only the
		// first (i == 0) is locked.
		for (int i = 0; i < 2; i++) {
			DisplayInfo info = new DisplayInfo();
			info.ShopCode = "S001";
			info.Time = 1000 + i;
			info.IsLocked = i == 0;
			controller.insert(info);
		}
		ActivityController<DisplayActivity> list = open(DisplayActivity.class);
		final ListView lv = (ListView) list.get().findViewById(R.id.listView1);
		waitFor("the displays", () -> lv.getCount() == 2);
		// The list order is not assumed: the position of the locked entry is looked up, so the
		// long press starts lock mode on a display that is already locked.
		int locked = ((DisplayInfo) lv.getItemAtPosition(0)).IsLocked ? 0 : 1;
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, locked, lv.getItemIdAtPosition(locked));
		// 1 - locked is the other position (0 gives 1, 1 gives 0), so this tap picks the unlocked
		// display to be locked along with it.
		shadowOf(lv).performItemClick(1 - locked);
		list.get().findViewById(R.id.action_user).performClick();
		waitFor("both locked", () -> ((DisplayInfo) lv.getItemAtPosition(0)).IsLocked && ((DisplayInfo) lv.getItemAtPosition(1)).IsLocked);
	}
}
