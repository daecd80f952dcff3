/*
 * Shows the stored shop list and starts a data download on request. At creation the controller
 * loads all shops and returns them through done, which binds the list. A button click, when the
 * device is online, disables the button, shows progress, registers a receiver and starts
 * DownloadService. When the service broadcasts ACTION_DOWNLOAD_DATA, the receiver shows any error
 * text, reloads the shops through the same done callback, restores the button and unregisters
 * itself.
 */
package vn.com.garromex.lenovo.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import vn.com.welrinix.library.core.Helper;
import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.R;
import vn.com.garromex.lenovo.core.Intents;
import vn.com.garromex.lenovo.data.ShopController;
import vn.com.garromex.lenovo.entites.ShopResult;
import vn.com.garromex.lenovo.services.DownloadService;
import vn.com.garromex.lenovo.ui.YActivity;

public class DownloadFragment extends Fragment implements View.OnClickListener, IResultCallback {

	private Button action_download;
	private ProgressBar progressBar;
	private ListView listView;
	private List<ShopResult> data;
	/**
	 * The Handler is created with the fragment, on the thread that constructs it, and is passed to
	 * the controller.
	 */
	private final ShopController controller = new ShopController(new Handler());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_download, null);
		action_download = (Button) view.findViewById(R.id.action_download);
		action_download.setOnClickListener(this);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		listView = YActivity.findView(view, R.id.listView1);
		// The shop list is not ready on return; it arrives later through done.
		controller.getAll(this);
		return view;
	}
	
	/**
	 * Handles a single completion broadcast: it is registered on each click and removes itself
	 * after handling one.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.hasExtra("ERROR")) {
				Toast.makeText(context, intent.getStringExtra("ERROR")+ "", Toast.LENGTH_LONG).show();
			}
			// The list is reloaded after every broadcast, with or without an error.
			controller.getAll(DownloadFragment.this);
			action_download.setEnabled(true);
			progressBar.setVisibility(View.GONE);
			// Unregistering is wrapped in try because it throws when the receiver is no longer
			// registered.
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reads the data field on each call, so done only needs to replace that list and rebind.
	 */
	private final BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShopResult info = (ShopResult) getItem(position);
			if (convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_shop, parent, false);
			TextView title = YActivity.findView(convertView, R.id.title);
			TextView description = YActivity.findView(convertView, R.id.description);
			
			// Numbers each row against the total; the first of 12 shops shows as "1/12." followed
			// by its name.
			title.setText((position + 1) + "/" + getCount() + "." + info.ShopName);
			description.setText(info.ShopAddress);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The row id is the hash of the shop code.
			return data == null ? 0 : data.get(position).ShopCode.hashCode();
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
	public void onClick(View v) {
		// The download starts only when the device has a connection; otherwise a toast shows.
		if (Helper.haveInternet(getActivity())) {
			action_download.setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);
			try {
				// The receiver is registered before the service starts, so a completion broadcast
				// sent after registration is received.
				getActivity().registerReceiver(receiver, new IntentFilter(Intents.ACTION_DOWNLOAD_DATA));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(getActivity(), DownloadService.class);
			getActivity().startService(intent);
		} else
			Toast.makeText(getActivity(),
					"Không có kết nói Internet.", Toast.LENGTH_LONG).show();
	}

	/**
	 * Shared callback for both getAll calls, the one in onCreateView and the one after each
	 * download broadcast; taskId is not examined.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void done(long taskId, List<?> obj, boolean error) {
		// Failed calls carry no list to show and are ignored. Only the data delivery
		// replaces the list and rebinds the adapter.
		if (error)
			return;
		// The cast is unchecked: it relies on getAll delivering ShopResult elements.
		data = (List<ShopResult>) obj;
		listView.setAdapter(adapter);
	}

}
