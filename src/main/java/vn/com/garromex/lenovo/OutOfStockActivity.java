/*
 * Lists the out-of-stock reports for the shop code received in the "SHOPCODE" extra. The list is
 * reloaded synchronously with `controller.byShop` on every resume. The right button opens
 * `OutOfStockEditorActivity` with only the shop code. Tapping a row opens the same editor with
 * that report and the shop code.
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
import vn.com.garromex.lenovo.data.OutOfStockController;
import vn.com.garromex.lenovo.entites.OutOfStockResultInfo;
import vn.com.garromex.lenovo.ui.YActivity;

public class OutOfStockActivity extends YActivity implements AdapterView.OnItemClickListener{

	private ListView lv;
	private OutOfStockController controller;
	private List<OutOfStockResultInfo> data;
	/**
	 * Taken from the intent and may be null if the extra is absent. It is passed unchanged to
	 * `byShop` and to the editor.
	 */
	private String SHOPCODE=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competitor);
		setLeftIcon(R.drawable.ic_action_back);
		setRightIcon(R.drawable.ic_action_new);
		setTitle("Báo cáo thiếu hàng");
		
		SHOPCODE = getIntent().getStringExtra("SHOPCODE");
		
		controller = new OutOfStockController(new Handler());
		
		lv = findView(R.id.listView2);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Querying in `onResume` rather than `onCreate` makes the list reflect changes saved in
		// the editor on return.
		data = controller.byShop(SHOPCODE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLeftClick() {
		onBackPressed();
	}

	@Override
	public void onRightClick() {
		// No "OUTOFSTOCK" extra is sent, so the editor resumes the shop's unlocked report or
		// creates one.
		Intent intent = new Intent(getApplicationContext(),OutOfStockEditorActivity.class);
		intent.putExtra("SHOPCODE", SHOPCODE);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		OutOfStockResultInfo item = (OutOfStockResultInfo) parent.getItemAtPosition(position);
		Intent intent = new Intent(getApplicationContext(),OutOfStockEditorActivity.class);
		// The selected report travels with the shop code so the editor edits that report instead
		// of looking one up.
		intent.putExtra("OUTOFSTOCK", item);
		intent.putExtra("SHOPCODE", SHOPCODE);
		startActivity(intent);
	}
	
	
	private final BaseAdapter adapter = new BaseAdapter() {
		
		final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			OutOfStockResultInfo item = (OutOfStockResultInfo) getItem(position);
			if(v == null)
			{
				v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_competitor, parent,false);
			}
			
			TextView title = YActivity.findView(v, R.id.title);
			TextView description = YActivity.findView(v, R.id.description);
			TextView value = YActivity.findView(v, R.id.value);
			ImageView icon = YActivity.findView(v, R.id.icon);
			ImageView checked = YActivity.findView(v, R.id.checked);
			
			// The title appends the report's `Date` as rendered by `Helper.DateToString`. The
			// description turns the millisecond `Time` into local HH:mm:ss; for example, a save
			// made at 14:05:09 shows "Cập nhật lúc 14:05:09".
			title.setText("Báo cáo thiếu hàng "+Helper.DateToString(item.Date));
			value.setVisibility(View.GONE);
			description.setText("Cập nhật lúc "+ dateFormat.format(new Date(item.Time)));
			
			return v;
		}
		@Override
		public long getItemId(int position) {
			// Row ids are the report's `_id`.
			return (data == null)?0:data.get(position)._id;
		}
		
		@Override
		public Object getItem(int position) {
			return (data == null)?null:data.get(position);
		}
		
		@Override
		public int getCount() {
			return (data == null)?0:data.size();
		}
	};
}
