/*
 * Tests log-in: good credentials store the employee code and an access token, mark the user as a
 * PC, finish the log-in screen and start the main screen, while a wrong password leaves the screen
 * open and logged out with an error dialog.
 */
package vn.com.garromex.lenovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.com.garromex.lenovo.core.Helper;
import vn.com.garromex.lenovo.core.Preferences;

public class LoginActivityTest extends AppTest {

	@Test
	public void goodPasswordStoresTheSessionAndOpensTheMainScreen() throws Exception {
		LoginActivity activity = login("pc01", "pc123");
		assertTrue(activity.isFinishing());
		assertEquals("PC01", Preferences.getString("EmployeeCode"));
		assertNotNull(Preferences.getString("access_token"));
		assertTrue(Helper.isPc());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// A refused log-in must not finish the activity, so the user stays on the screen to try
		// again.
		LoginActivity activity = login("pc01", "wrong");
		assertFalse(activity.isFinishing());
		assertFalse(Helper.isLogin());
		// The message is read from the dialog's android.R.id.message view, the text view a
		// standard AlertDialog uses for its message.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Đăng nhập không thành công.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
	}
}
