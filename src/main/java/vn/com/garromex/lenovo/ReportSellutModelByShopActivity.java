/*
 * Shows a sell-out report per model for one shop, fetched off the UI thread. onCreate and the
 * refresh button each start a worker thread running run(). The worker posts the access token,
 * version, employee code and shop code, parses the returned JSON array into list rows and hands
 * them to init. init runs on the UI thread, swaps the rows into the shared data list, rebuilds the
 * adapter and turns refresh back on. Back, refresh and destroy interrupt the running worker, so
 * its result is dropped if the flag is set before the worker's last check.
 */
package vn.com.garromex.lenovo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import vn.com.garromex.lenovo.entites.ReportSellutModelByShopItem;
import vn.com.garromex.lenovo.ui.SectionListItem;
import vn.com.garromex.lenovo.ui.YActivity;

public class ReportSellutModelByShopActivity extends YActivity implements
		Runnable {

	private ListView lv;
	private StandardArrayAdapter adapter;

	/**
	 * Rows shown by the list; each adapter wraps this same list, and it is only changed inside
	 * init's UI-thread block.
	 */
	private final List<SectionListItem> data = new ArrayList<SectionListItem>();
	private Thread th;
	private ProgressBar bar;
	/**
	 * Shop chosen by the calling screen through the SHOPCODE intent extra; it is sent as the
	 * ShopCode parameter.
	 */
	private String SHOPCODE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reporting_modelbyshop);

		setLeftIcon(R.drawable.ic_action_back);
		setRightIcon(R.drawable.ic_action_refresh);
		// Refresh stays off until the first load finishes and init turns it back on.
		setRightEnabled(false);
		setTitle(getString(R.string.lable_reportselloutmodelbyshop));

		lv = findView(R.id.listView);
		bar = findView(R.id.progressBar2);
		bar.setVisibility(View.VISIBLE);
		SHOPCODE = getIntent().getStringExtra("SHOPCODE");
		th = new Thread(this);
		th.start();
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
				// On failure data still holds the last rows, so the old report stays in view once
				// the new adapter is set.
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
		if (th.isAlive()) {
			th.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onLeftClick() {
		if (th.isAlive())
			th.interrupt();
		this.onBackPressed();
		super.onLeftClick();
	}

	@Override
	public void onRightClick() {
		if (th.isAlive())
			th.interrupt();
		// A new thread is needed because a Thread that has already run cannot be started again.
		th = new Thread(this);
		th.start();
		setRightEnabled(false);
		bar.setVisibility(View.VISIBLE);
	}

	private class StandardArrayAdapter extends
			ArrayAdapter<SectionListItem> {

		private final List<SectionListItem> items;

		@SuppressWarnings("unused")
		public StandardArrayAdapter(Context context, int standardViewItemId,
				List<SectionListItem> items) {
			super(context, standardViewItemId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.item_reporting_modelbyshop, null);
			}
			SectionListItem currentItem = items.get(position);
			if (currentItem != null) {
				final ReportSellutModelByShopItem item = (ReportSellutModelByShopItem) currentItem.item;

				TextView txtGroup = (TextView) view.findViewById(R.id.group);
				txtGroup.setText(item.CategoryCode);

				TextView txtName = (TextView) view.findViewById(R.id.name);
				txtName.setText(item.ProductCode);

				TextView txtActual = (TextView) view.findViewById(R.id.actual);
				txtActual.setText(item.Actual + "");

				// Every row sets its background because views are reused. After run's rewrite a
				// grand total reads TOTAL and a subtotal such as X_SUBTOTAL reads X SUBTOTAL, so
				// both match here.
				if (item.CategoryCode.equalsIgnoreCase("TOTAL"))
					view.setBackgroundResource(R.color.color_CC0000);
				else if (item.CategoryCode.endsWith("SUBTOTAL"))
					view.setBackgroundResource(R.color.color_f5e31f);
				else
					view.setBackgroundResource(R.color.color_F9F9F9);
			}
			return view;
		}

	}

	@Override
	public void run() {
		Map<String, String> paramaters = new HashMap<String, String>();
		paramaters.put("access_token", Helper.getAccessToken());
		paramaters.put("version", Helper.getVersion());
		paramaters.put("FUNCTION", "SELLOUTMODELBYSHOP");

		paramaters.put("EmployeeCode", getEmployeeCode());
		paramaters.put("ShopCode", SHOPCODE);
		List<SectionListItem> list = new ArrayList<SectionListItem>();

		try {
			String json = HttpUtils.post("http://reports.example:1001/DownloadData.ashx",
					paramaters);

			JSONArray arr = new JSONArray(json);
			// An empty array leaves list empty, so init clears the screen instead of reporting a
			// failure.
			if (arr != null && arr.length() != 0) {
				for (int i = 0; i < arr.length(); i++) {
					ReportSellutModelByShopItem obj = new ReportSellutModelByShopItem();
					obj.bindFrom(arr.getJSONObject(i));
					// Summary rows lose their model code, so the name column shows nothing;
					// X_SUBTOTAL becomes X SUBTOTAL and Y_TOTAL becomes TOTAL.
					if (obj.CategoryCode.endsWith("_SUBTOTAL")) {
						obj.ProductCode = null;
						obj.CategoryCode = obj.CategoryCode
								.replace("_", " ");
					} else if (obj.CategoryCode.equalsIgnoreCase("Y_TOTAL")) {
						obj.ProductCode = null;
						obj.CategoryCode = obj.CategoryCode.replace(
								"Y_", "");
					}
					SectionListItem sc = new SectionListItem(obj, "Sell out model by shop");
					list.add(sc);
				}
			}
		} catch (ClientProtocolException e) {

			// Any network or parse failure sets list to null, which init reports with an alert
			// while keeping the old rows.
			e.printStackTrace();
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

}
