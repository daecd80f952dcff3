package vn.com.garromex.lenovo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The shop panel's report screens: opened as the panel opens them, their lists and dialogs. */
abstract class ShopScreens extends AppTest {

	/** Opens a screen of shop S001 with the intent the shop panel builds. */
	static <T extends Activity> ActivityController<T> open(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent(app(), cls).putExtra("SHOPCODE", "S001")).setup();
	}

	/** Opens the activity the screen started last, checking its class. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The view of a row of the list. */
	@SuppressWarnings("unchecked")
	static <T extends TextView> T row(Activity activity, int list, int row, int id) {
		ListView lv = (ListView) activity.findViewById(list);
		shadowOf(lv).populateItems();
		return (T) lv.getChildAt(row).findViewById(id);
	}

	/** Taps the right title icon and answers YES to the question it asks. */
	static void saveAndConfirm(Activity editor) {
		editor.findViewById(R.id.action_user).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Comes back to the list screen and taps its row. */
	static void backAndTap(ActivityController<?> list, int position) {
		list.pause().resume();
		ListView lv = (ListView) list.get().findViewById(R.id.listView2);
		shadowOf(lv).populateItems();
		assertEquals(position + 1, lv.getCount());
		shadowOf(lv).performItemClick(position);
	}
}
