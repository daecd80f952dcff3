/*
 * Lists the competitor reports of one shop, whose code arrives as the SHOPCODE extra, and opens
 * CompetitorEditorActivity for a new or existing report. onResume reloads the data field from
 * CompetitorController.byShop and notifies the adapter, so changes made in the editor show when
 * the user returns. The anonymous adapter reads that same field. The right icon starts the editor
 * with only the shop code; an item click also passes the chosen report as COMPETITOR.
 */
package vn.com.garromex.lenovo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import vn.com.garromex.lenovo.core.Helper;
import vn.com.garromex.lenovo.data.CompetitorController;
import vn.com.garromex.lenovo.entites.CompetitorResultInfo;
import vn.com.garromex.lenovo.ui.YActivity;

public class CompetitorActivity extends YActivity implements
		AdapterView.OnItemClickListener {

	private ListView lv;
	private List<CompetitorResultInfo> data;
	private String SHOPCODE = null;
	private CompetitorController controller;
	/**
	 * A null data list gives an empty list view; each row titles the report by its Date, shows its
	 * update Time as HH:mm:ss and hides the value view.
	 */
	private final BaseAdapter adapter = new BaseAdapter() {
		final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			CompetitorResultInfo info = (CompetitorResultInfo) getItem(position);
			if (v == null)
				v = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.item_competitor, parent, false);
			TextView title = YActivity.findView(v, R.id.title),
					description = YActivity.findView(v, R.id.description),
					value = YActivity.findView(v, R.id.value);
			ImageView iconView = YActivity.findView(v, R.id.icon);
			ImageView checkedView = YActivity.findView(v, R.id.checked);
			title.setText("Báo cáo đối thủ ngày " + Helper.DateToString(info.Date));
			value.setVisibility(View.GONE);
			description.setText("Cập nhật lúc " + dateFormat.format(new Date(info.Time)));
			return v;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the records' _id values.
			return data == null ? 0 : data.get(position)._id;
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competitor);
		setLeftIcon(R.drawable.ic_action_back);
		setRightIcon(R.drawable.ic_action_new);
		setTitle(R.string.lable_competitor);
		SHOPCODE = getIntent().getStringExtra("SHOPCODE");
		controller = new CompetitorController(new Handler());
		lv = findView(R.id.listView2);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, not only in onCreate, so new or edited reports show up after
		// returning from the editor.
		data = controller.byShop(SHOPCODE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLeftClick() {
		onBackPressed();
	}

	@Override
	public void onRightClick() {
		Intent intent = new Intent(getApplicationContext(),
				CompetitorEditorActivity.class);
		intent.putExtra("SHOPCODE", SHOPCODE);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked record is passed to the editor as the Serializable COMPETITOR extra,
		// together with the shop code.
		CompetitorResultInfo info = (CompetitorResultInfo) parent
				.getItemAtPosition(position);
		Intent intent = new Intent(getApplicationContext(),
				CompetitorEditorActivity.class);
		intent.putExtra("COMPETITOR", info);
		intent.putExtra("SHOPCODE", SHOPCODE);
		startActivity(intent);
	}
}
