/*
 * Checks that the employee info screen, opened from the main screen's user button with the intent
 * it started, shows the logged-in PC's details in its ten labels.
 */
package vn.com.garromex.lenovo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EmployeeInfomationActivityTest extends AppTest {

	@Test
	public void showsTheLoggedInEmployee() throws Exception {
		loginAndDownload("pc01", "pc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.action_user).performClick();
		EmployeeInfomationActivity activity = Robolectric.buildActivity(EmployeeInfomationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		String shown = "";
		// Each label text is followed by a bar, so one string comparison checks every field in
		// order, and an empty label would still show up as an empty slot between bars.
		for (int id : new int[] { R.id.lable_employeecode, R.id.lable_employeename, R.id.lable_sex, R.id.lable_loginname, R.id.lable_email,
				R.id.lable_mobile, R.id.lable_address, R.id.lable_workingday, R.id.lable_status, R.id.lable_position })
			shown += ((TextView) activity.findViewById(id)).getText() + "|";
		assertEquals("PC01|Nguyễn Thị Lan|Nữ|pc01|lan.nguyen@example.com|0901000002|45 Hai Bà Trưng, Quận 3, TP.HCM|15/06/2015|Đang làm việc|PC|", shown);
	}
}
