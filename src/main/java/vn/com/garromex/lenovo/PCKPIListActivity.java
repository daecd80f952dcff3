/*
 * Shows a shop's stored KPI results as a read-only sectioned list and opens the editor to add
 * more. Each onResume asks the PCKPIController for the shop's results, so coming back from the
 * editor reloads the list. done() turns the reply into rows labelled by employee name, sorts them
 * and sets a new adapter.
 */
package vn.com.garromex.lenovo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.data.PCKPIController;
import vn.com.garromex.lenovo.entites.PCKPIResultItem;
import vn.com.garromex.lenovo.entites.SellOutInfo;
import vn.com.garromex.lenovo.ui.SectionListAdapter;
import vn.com.garromex.lenovo.ui.SectionListItem;
import vn.com.garromex.lenovo.ui.SectionListView;
import vn.com.garromex.lenovo.ui.YActivity;

public class PCKPIListActivity extends YActivity implements AdapterView.OnItemClickListener, IResultCallback {

	private String SHOPCODE = null;
	private String EmployeeCode = null;
	private PCKPIController controller;
	private SectionListView lv;
	private List<SectionListItem> data;
	private int Month;
	private int Year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pckpilist);
		setLeftIcon(R.drawable.ic_action_back);
		setRightIcon(R.drawable.ic_action_new);
		this.setTitle(getString(R.string.lable_pckpi));
		SHOPCODE = getIntent().getStringExtra("SHOPCODE");
		// EmployeeCode is used here only to forward it to the editor.
		EmployeeCode = getIntent().getStringExtra("EmployeeCode");
		controller = new PCKPIController(new Handler());
		lv = findView(R.id.section_list_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only after create, so the list is rebuilt each time the screen
		// returns.
		controller.getResult(SHOPCODE, this);
	}

	@Override
	public void onLeftClick() {
		onBackPressed();
		super.onLeftClick();
	}

	@Override
	public void onRightClick() {
		Intent intent = new Intent(this, PCKPIEditorActivity.class);
		intent.putExtra("SHOPCODE", SHOPCODE);
		intent.putExtra("EmployeeCode", EmployeeCode);
		startActivity(intent);
		super.onRightClick();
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
		// The reply id is not checked, because getResult is the only request this screen makes. On
		// error the old list stays.
		if (!error) {
			List<PCKPIResultItem> da = (List<PCKPIResultItem>) results;
			data = new ArrayList<SectionListItem>();
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			if (da != null) {
				for (PCKPIResultItem outInfo : da) {
					// The employee name is the section label for each result row.
					data.add(new SectionListItem(outInfo, outInfo.EmployeeName));
				}
			}
			if (data != null) {
				Collections.sort(data);
			}
			// A new adapter is set on each reply rather than updating the old one.
			lv.setAdapter(new SectionListAdapter(getLayoutInflater(), new StandardArrayAdapter(this, R.id.example_text_view, data)));
		}
	}

	/**
	 * Uses the editor's row layout, but the checkbox only mirrors Value and no listener is
	 * attached.
	 */
	private class StandardArrayAdapter extends ArrayAdapter<SectionListItem> {

		private final List<SectionListItem> items;

		public StandardArrayAdapter(Context context, int textViewResourceId, List<SectionListItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.example_list_view, null);
			}
			CheckBox input = (CheckBox) view.findViewById(R.id.input);
			// Disabled so the tick cannot be changed here, and nothing is saved from this screen.
			input.setEnabled(false);
			SectionListItem currentItem = items.get(position);
			if (currentItem != null) {
				PCKPIResultItem item = (PCKPIResultItem) currentItem.item;
				TextView textView = (TextView) view.findViewById(R.id.example_text_view);
				textView.setText(item.KPIName);
				// This uses the same rule as the editor: any non-null, non-zero Value shows as
				// ticked, such as the 1 written by a saved tick.
				if (item.Value != null && item.Value != 0) {
					input.setChecked(true);
				} else {
					input.setChecked(false);
				}
			}
			return view;
		}
	}
}
