/*
 * Shows a monthly sellout report as a list, with a spinner to filter it by channel. onCreate fills
 * the spinner with an "All" entry plus each known channel, then starts a worker thread running
 * run(). That thread posts the token, version, employee code and any chosen channel to the report
 * service, turns each JSON object into a row, and hands the rows to init. init swaps them into the
 * shared data list on the UI thread. The refresh button interrupts the current worker and starts a
 * new one, and the worker posts its result only if it was not interrupted.
 */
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
	
	/**
	 * Backing list for the ListView; the worker builds a separate list, so this one is changed
	 * only inside init on the UI thread.
	 */
	private final List<SectionListItem> data = new ArrayList<SectionListItem>();
	private StandardArrayAdapter adapter;	
	private ListView lv;
	/**
	 * The worker currently running run(); onRightClick replaces it, so only the newest worker can
	 * be checked or interrupted.
	 */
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
		// Refresh stays disabled until init runs, so a second load cannot be started while the
		// first is loading.
		setRightEnabled(false);
		setTitle(getString(R.string.lable_reportselloutbymonthly));
		
		spinner = findView(R.id.spinner1);	
		lv = findView(R.id.listView);		
		bar = findView(R.id.progressBar2);		
		bar.setVisibility(View.VISIBLE);
		Channel = new ShopController(new Handler()).AllChannel();
		// A null channel list becomes empty, leaving the spinner with only the "All" entry.
		if (Channel == null) Channel = new ArrayList<ShopInfo>();		
		adapter2 = DDLAdapter.create(this, spinner, new ArrayList<ListViewItem>());
		// The "All" entry has a null key, so run adds no ChannelId parameter when it is selected.
		adapter2.addItem(null, "-- All --", null);
		for (ShopInfo item : Channel) {
			adapter2.addItem(item.ChannelId, item.ChannelsName, item);
		}
		
		thread = new Thread(this);
		thread.start();
	}
	
	private void init(final List<SectionListItem> list) {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {				
				// The worker's rows replace the shown ones here, on the UI thread; null keeps them and tells of the failure.
				if (list != null) {
					data.clear();
					data.addAll(list);
				} else
					Alert("Thông báo", "Tải báo cáo không thành công. Vui lòng kiểm tra lại kết nối Internet");
				// A fresh adapter is built over the same data list on each load, whether rows
				// arrived or not.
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
		// Interrupting a live worker makes its final isInterrupted check fail, so it never posts
		// to a destroyed activity.
		if (thread.isAlive()) thread.interrupt();				
		super.onDestroy();
	}
	
	@Override
	public void onLeftClick() {
		if (thread.isAlive()) thread.interrupt();		
		onBackPressed();
		super.onLeftClick();
	}
	
	@Override
	public void onRightClick() {	
		if (thread.isAlive()) thread.interrupt();
		thread = new Thread(this);
		thread.start();	
		// Disabled again until the new worker's init re-enables it and hides the progress bar.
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
				// The channel key is sent as a decimal string, for example 7 becomes "7".
				paramaters.put("ChannelId", info.intValue()+"");
			}
		}
		
		paramaters.put("EmployeeCode", getEmployeeCode());
		List<SectionListItem> list = new ArrayList<SectionListItem>();
				
		try {
			
			String json = HttpUtils.post("http://reports.example:1001/DownloadData.ashx", paramaters);
			JSONArray arr = new JSONArray(json);
			
			// An empty array leaves list empty rather than null, so init clears the rows and shows
			// no error alert.
			if (arr != null && arr.length() != 0) {
				for (int i = 0; i < arr.length(); i++) {
					ReportSellutByMonthItem item = new ReportSellutByMonthItem();
					item.bindFrom(arr.getJSONObject(i));
					
					SectionListItem item2 = new SectionListItem(item,
							"Sellout by month");
					list.add(item2);
				}
			}
		} catch (ClientProtocolException e) {				
			e.printStackTrace();
			// Null signals failure to init, which keeps the previous rows and shows the connection
			// alert; the other two catches do the same.
			list = null;
		} catch (IOException e) {			
			e.printStackTrace();
			list = null;
		} catch (JSONException e) {			
			e.printStackTrace();
			list = null;
		}
		
		Log.i("DATA", "OK");
		// A worker stopped by back or refresh shows nothing.
		if (!Thread.currentThread().isInterrupted())
			init(list);
	}
	
	private class StandardArrayAdapter extends ArrayAdapter<SectionListItem> {
		
		/**
		 * The same list object as the activity's data, so rows replaced in init are what getView
		 * reads.
		 */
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

			// Rows are inflated only when there is no recycled view to reuse.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_reporting, null);
			}

			/**
			 * Then sets the report columns based on the current item.
			 */
			final SectionListItem currentItem = items.get(position);

			if (currentItem != null) {
				// Every row that run creates wraps a ReportSellutByMonthItem, so this cast holds
				// for rows loaded by this screen.
				ReportSellutByMonthItem item = 
						(ReportSellutByMonthItem) currentItem.item;
				TextView name = (TextView) v.findViewById(R.id.name);
				name.setText(item.ItemName);
				
				TextView target = (TextView) v.findViewById(R.id.target);
				target.setText(item.Target+"");
				
				TextView actual = (TextView) v.findViewById(R.id.actual);
				actual.setText(item.Actual+"");
				
				TextView percent = (TextView) v.findViewById(R.id.percent);
				// The percent value gets a literal sign, so 85 displays as "85%".
				percent.setText(item.Percent+"" + "%");
				
				// Both branches set a background, so a recycled view never keeps the color of an
				// earlier row; rows whose Type is 2 get the other color.
				if (item.Type == 2) {
					v.setBackgroundResource(R.color.color_f5e31f);
				} else
					v.setBackgroundResource(R.color.color_F9F9F9);
			}
			return v;
		}
	}
}
