/*
 * Lets a user tick KPI items for one employee of a shop, saving each tick as it is made. On create
 * it asks an EmployeeController for the employees under the current user in the shop. done() fills
 * the spinner from that reply, and choosing a real employee asks the PCKPIController for the KPI
 * list, which done() turns into sorted, sectioned rows. Both replies come back through done() and
 * are told apart by the request id each call returned. Ticking a row saves a PCKPIResultInfo and
 * unticking deletes it, matched on the Time taken at create, the KPI id and the chosen employee.
 */
package vn.com.garromex.lenovo;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.data.EmployeeController;
import vn.com.garromex.lenovo.data.PCKPIController;
import vn.com.garromex.lenovo.entites.EmployeeInfo;
import vn.com.garromex.lenovo.entites.PCKPIResult;
import vn.com.garromex.lenovo.entites.PCKPIResultInfo;
import vn.com.garromex.lenovo.entites.SellOutInfo;
import vn.com.garromex.lenovo.interfaces.ListViewItem;
import vn.com.garromex.lenovo.ui.DDLAdapter;
import vn.com.garromex.lenovo.ui.SectionListAdapter;
import vn.com.garromex.lenovo.ui.SectionListItem;
import vn.com.garromex.lenovo.ui.SectionListView;
import vn.com.garromex.lenovo.ui.YActivity;

public class PCKPIEditorActivity extends YActivity implements AdapterView.OnItemClickListener, IResultCallback, AdapterView.OnItemSelectedListener {

	private String SHOPCODE = null;
	private String EmployeeCode = null;
	private PCKPIController controller;
	private SectionListView lv;
	private List<SectionListItem> data;
	/**
	 * done() builds KPI rows only for a reply whose id equals the one stored here by the latest
	 * spinner choice.
	 */
	private long kpiRequestId;
	/**
	 * The audit day as an eight-digit yyyyMMdd number, stored with every saved tick.
	 */
	private int AuditDate;
	/**
	 * Taken once at create, so every save from this screen shares it and the delete filter can
	 * target rows written in this session.
	 */
	private long Time;
	private long employeeRequestId;
	private Spinner spinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pckpieditor);
		setLeftIcon(R.drawable.ic_action_back);
		setRightIcon(R.drawable.ic_noicon);
		setRightEnabled(false);
		this.setTitle(getString(R.string.lable_pckpi));
		SHOPCODE = getIntent().getStringExtra("SHOPCODE");
		AuditDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())));
		Time = System.currentTimeMillis();
		controller = new PCKPIController(new Handler());
		lv = findView(R.id.section_list_view);
		spinner = findView(R.id.spinner1);
		spinner.setOnItemSelectedListener(this);
		// The employee list arrives later in done(), which compares the reply id with this one.
		employeeRequestId = new EmployeeController(new Handler()).getChildren(getEmployeeCode(), SHOPCODE, this);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SellOutInfo info = (SellOutInfo) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, SellOutEditorActivity.class);
		intent.putExtra("SELLOUT", info);
		startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void done(long id, List<?> results, boolean error) {
		// On error nothing changes, and the list and spinner keep what they showed.
		if (!error) {
			if (kpiRequestId == id) {
				List<PCKPIResult> da = (List<PCKPIResult>) results;
				data = new ArrayList<SectionListItem>();
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				if (da != null) {
					for (PCKPIResult outInfo : da) {
						// The second argument is the section label, built from the group name and
						// that KPI's score.
						data.add(new SectionListItem(outInfo, outInfo.GroupName + " (" + outInfo.KPIScores + " điểm)"));
					}
				}
				Collections.sort(data);
				lv.setAdapter(new SectionListAdapter(getLayoutInflater(), new StandardArrayAdapter(this, R.id.example_text_view, data)));
			} else if (employeeRequestId == id) {
				List<EmployeeInfo> da = (List<EmployeeInfo>) results;
				DDLAdapter adapter = DDLAdapter.create(getApplicationContext(), spinner, new ArrayList<ListViewItem>());
				if (da != null) {
					// A placeholder with a null code goes first, and onItemSelected treats a null
					// code as no employee chosen. It is inserted into the list the controller
					// returned, so that list is changed in place, and only when the list is not
					// null.
					EmployeeInfo info = new EmployeeInfo();
					info.EmployeeCode = null;
					info.EmployeeName = "-- Chọn nhân viên --";
					da.add(0, info);
				}
				if (da != null && da.size() > 0) {
					for (EmployeeInfo employee : da) {
						adapter.addItem(employee.EmployeeName, employee);
					}
				}
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The placeholder clears the list rather than loading KPIs.
		ListViewItem info = (ListViewItem) spinner.getSelectedItem();
		EmployeeInfo item = (EmployeeInfo) info.getValue();
		if (item.EmployeeCode == null) {
			data = new ArrayList<SectionListItem>();
			lv.setAdapter(new SectionListAdapter(getLayoutInflater(), new StandardArrayAdapter(PCKPIEditorActivity.this, R.id.example_text_view, data)));
		} else {
			EmployeeCode = item.EmployeeCode;
			// getAll takes no employee; the chosen code is kept in EmployeeCode and is used only
			// when saving or deleting ticks.
			kpiRequestId = controller.getAll(this);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Binds KPI rows to checkboxes and writes each change at once through the activity's
	 * controller.
	 */
	private class StandardArrayAdapter extends ArrayAdapter<SectionListItem> implements CompoundButton.OnCheckedChangeListener {

		private final List<SectionListItem> items;

		public StandardArrayAdapter(Context context, int textViewResourceId, List<SectionListItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		/**
		 * Row tag that pairs the bound position with its PCKPIResult, so the listener knows which
		 * KPI changed.
		 */
		public class OKI {
			private final PCKPIResult Item;
			private int Position;

			public OKI(int position, PCKPIResult item) {
				this.Position = position;
				this.Item = item;
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.example_list_view, null);
			}
			final CheckBox input = (CheckBox) view.findViewById(R.id.input);
			// Detach while binding so setChecked does not save or delete for a stale tag
			input.setOnCheckedChangeListener(null);
			SectionListItem currentItem = items.get(position);
			if (currentItem != null) {
				PCKPIResult item = (PCKPIResult) currentItem.item;
				TextView textView = (TextView) view.findViewById(R.id.example_text_view);
				textView.setText(item.KPIName);
				// A null or zero Value shows unticked. onCheckedChanged writes 1 or null, so a
				// recycled row rebinds to the last choice.
				if (item.Value != null && item.Value != 0) {
					input.setChecked(true);
				} else {
					input.setChecked(false);
				}
				input.setTag(new OKI(position, item));
				input.setOnCheckedChangeListener(this);
			}
			return view;
		}

		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			OKI ok = (OKI) v.getTag();
			if (isChecked) {
				// Value is also set on the shown item, so rebinding after a scroll keeps the tick.
				ok.Item.Value = 1;
				PCKPIResultInfo info = new PCKPIResultInfo();
				info.Date = AuditDate;
				info.EmployeeCode = PCKPIEditorActivity.this.EmployeeCode;
				info.PCKPIId = ok.Item.PCKPIId;
				info.ShopCode = SHOPCODE;
				info.Time = Time;
				info.Value = ok.Item.Value;
				controller.saveKPI(info);
			} else {
				// Clearing Value makes the row show unticked when it is bound again.
				ok.Item.Value = null;
				// Matches on Time, PCKPIId and the employee being scored, so other rows stay.
				controller.delete(PCKPIResultInfo.class, "Time=" + Time + " AND PCKPIId=" + ok.Item.PCKPIId + " AND EmployeeCode=" + DatabaseUtils.sqlEscapeString(PCKPIEditorActivity.this.EmployeeCode));
			}

		}
	}
}
