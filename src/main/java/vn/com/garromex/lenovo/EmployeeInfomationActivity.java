/*
 * Shows the details of one employee, looked up by the code passed in the intent and copied field
 * by field into labelled text views.
 */
package vn.com.garromex.lenovo;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import vn.com.welrinix.library.core.StringUtils;
import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.data.EmployeeController;
import vn.com.garromex.lenovo.entites.EmployeeInfo;
import vn.com.garromex.lenovo.ui.YActivity;

public class EmployeeInfomationActivity extends YActivity implements IResultCallback {

	private String EMPLOYEECODE = null;

	final EmployeeController controller = new EmployeeController(new Handler());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_employeeinfomation);
		setLeftIcon(R.drawable.ic_action_back);
		setRightIcon(R.drawable.ic_noicon);
		setRightEnabled(false);
		setTitle(getString(R.string.lable_employeeinfomation));

		// receive data
		this.EMPLOYEECODE = getIntent().getStringExtra("EMPLOYEECODE");

		{ // INFO
			EmployeeInfo info = new EmployeeInfo();
			info.EmployeeCode = EMPLOYEECODE;
			// The lookup matches stored rows on EmployeeCode only.
			EmployeeInfo info1 = controller.getEntity(info, "EmployeeCode");

			this.setText("EmployeeCode", info1.EmployeeCode);
			this.setText("EmployeeName", info1.EmployeeName);
			// A Sex value of 1 shows the male label, and any other value shows the female label.
			this.setText("Sex", info1.Sex == 1 ? getString(R.string.lable_sex_male) : getString(R.string.lable_sex_female));
			this.setText("LoginName", info1.LoginName);
			this.setText("Email", info1.Email);
			this.setText("Mobile", info1.Mobile);
			this.setText("Address", info1.Address);
			this.setText("WorkingDay", info1.WorkingDay);
			this.setText("Status", info1.Status);
			this.setText("Position", info1.Position);
		}
	}

	public void setText(String Name, String value) {
		if (StringUtils.IsNullOrWhiteSpace(Name))
			return;

		// Field names map to view ids by convention: for example, WorkingDay resolves to the id
		// named lable_workingday. getIdentifier returns 0 when no such view exists, and that field
		// is then skipped.
		int id = getResources().getIdentifier("lable_" + Name.toLowerCase(), "id", getPackageName());

		if (id != 0) {
			TextView view = findView(id);
			// Clearing the hint means an empty value shows as blank instead of as the placeholder.
			view.setHint(null);
			view.setText(value);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onLeftClick() {
		onBackPressed();
		super.onLeftClick();
	}

	@Override
	public void done(long id, List<?> items, boolean failed) {}
}
