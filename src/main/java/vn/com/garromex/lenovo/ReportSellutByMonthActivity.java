package vn.com.garromex.lenovo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

import vn.com.welrinix.library.core.HttpUtils;
import vn.com.garromex.lenovo.core.Helper;
import vn.com.garromex.lenovo.data.ShopController;
import vn.com.garromex.lenovo.entites.ReportSellutByMonthItem;
import vn.com.garromex.lenovo.entites.ShopInfo;
import vn.com.garromex.lenovo.interfaces.ListViewItem;
import vn.com.garromex.lenovo.ui.DDLAdapter;
import vn.com.garromex.lenovo.ui.SectionListItem;
import vn.com.garromex.lenovo.ui.YActivity;

public class ReportSellutByMonthActivity extends YActivity implements Runnable {	
	
	private final List<SectionListItem> data = new ArrayList<SectionListItem>();
	private StandardArrayAdapter adapter;	
	private ListView lv;
	private Thread thread;
	private Spinner spinner;
	private List<ShopInfo> Channel;
	private DDLAdapter adapter2;
	private ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reporting);
		setLeftIcon(R.drawable.ic_action_back);			
		setRightIcon(R.drawable.ic_action_refresh);		
		setRightEnabled(false);
		setTitle(getString(R.string.lable_reportselloutbymonthly));
		
		spinner = (Spinner) findView(R.id.spinner1);	
		lv = (ListView) findView(R.id.listView);		
		bar = (ProgressBar) findView(R.id.progressBar2);		
		bar.setVisibility(View.VISIBLE);
		Channel = new ShopController(new Handler()).AllChannel();
		if (Channel == null) Channel = new ArrayList<ShopInfo>();		
		adapter2 = DDLAdapter.create(this, spinner, new ArrayList<ListViewItem>());
		adapter2.addItem(null, "-- All --", null);
		for (ShopInfo item : Channel) {
			adapter2.addItem(item.ChannelId, item.ChannelsName, item);
		}
		
		thread = new Thread(this);
		thread.start();
	}
	
	private void init() {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {				
				adapter = new StandardArrayAdapter(getApplicationContext(), 
						R.id.example_text_view, data);			
				lv.setAdapter(adapter);			
				setRightEnabled(true);
				bar.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if (thread.isAlive()) thread.stop();				
		super.onDestroy();
	}
	
	@Override
	public void onLeftClick() {
		if (thread.isAlive()) thread.stop();		
		onBackPressed();
		super.onLeftClick();
	}
	
	@Override
	public void onRightClick() {	
		if (thread.isAlive()) thread.stop();
		thread = new Thread(this);
		thread.start();	
		setRightEnabled(false);
		bar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void run() {

		Map<String, String> paramaters = new HashMap<String, String>();		
		paramaters.put("access_token", Helper.getAccessToken());
		paramaters.put("version", Helper.getVersion());
		paramaters.put("FUNCTION", "SELLOUT");
		ListViewItem channel = (ListViewItem) spinner.getSelectedItem();
		Number info;
		if (channel != null) {
			info = channel.getKey();
			if (info != null) {
				paramaters.put("ChannelId", info.intValue()+"");
			}
		}
		
		paramaters.put("EmployeeCode", getEmployeeCode());
				
		try {
			
			String json = HttpUtils.post("http://reports.example:1001/DownloadData.ashx", paramaters);
			JSONArray arr = new JSONArray(json);
			data.clear();
			
			if (arr != null && arr.length() != 0) {
				for (int i = 0; i < arr.length(); i++) {
					ReportSellutByMonthItem item = new ReportSellutByMonthItem();
					item.bindFrom(arr.getJSONObject(i));
					
					SectionListItem item2 = new SectionListItem(item,
							"Sellout by month");
					data.add(item2);
				}
			}
		} catch (ClientProtocolException e) {				
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		Log.i("DATA", "OK");
		init();
	}
	
	private class StandardArrayAdapter extends ArrayAdapter<SectionListItem> {
		
		private final List<SectionListItem> items;

		public StandardArrayAdapter(Context context, int textViewResourceId,
				List<SectionListItem> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		/**
		 * This is where you inflate the layout.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_reporting, null);
			}

			/**
			 * Then sets the report columns based on the current item.
			 */
			final SectionListItem currentItem = items.get(position);

			if (currentItem != null) {
				ReportSellutByMonthItem item = 
						(ReportSellutByMonthItem) currentItem.item;
				TextView name = (TextView) v.findViewById(R.id.name);
				name.setText(item.ItemName);
				
				TextView target = (TextView) v.findViewById(R.id.target);
				target.setText(item.Target+"");
				
				TextView actual = (TextView) v.findViewById(R.id.actual);
				actual.setText(item.Actual+"");
				
				TextView percent = (TextView) v.findViewById(R.id.percent);
				percent.setText(item.Percent+"" + "%");
				
				if (item.Type == 2) {
					v.setBackgroundResource(R.color.color_f5e31f);
				} else
					v.setBackgroundResource(R.color.color_F9F9F9);
			}
			return v;
		}
	}
}
