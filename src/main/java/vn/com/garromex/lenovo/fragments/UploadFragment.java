/*
 * Lists the locally stored records that are still waiting to be uploaded, one row per item, and
 * sends them to the server when the button is pressed. The list is built by querying
 * UploadController for six kinds of record, plus one extra image entry when DisplayController
 * reports pending photos. A click hands the whole list to UploadService and waits for broadcasts.
 * A successful data upload then starts UploadImageService. When the image broadcast arrives, the
 * list is rebuilt and the button and progress bar are restored.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.R;
import vn.com.garromex.lenovo.core.Intents;
import vn.com.garromex.lenovo.data.DisplayController;
import vn.com.garromex.lenovo.data.UploadController;
import vn.com.garromex.lenovo.entites.DisplayItem;
import vn.com.garromex.lenovo.entites.SellOutInfo;
import vn.com.garromex.lenovo.services.UploadImageService;
import vn.com.garromex.lenovo.services.UploadService;
import vn.com.garromex.lenovo.ui.YActivity;

public class UploadFragment extends Fragment implements IResultCallback,
		View.OnClickListener {
	private ListView lv;
	private ProgressBar bar;
	private Button save;
	/**
	 * Its queries are called synchronously from load, on the thread that builds the view.
	 */
	private final UploadController controller = new UploadController(
			new Handler());
	SellOutInfo info = new SellOutInfo();
	/**
	 * Shared by load, which replaces it; the adapter, which reads it; and onClick, which sends it
	 * as a Serializable extra, so its items must serialize.
	 */
	private ArrayList<DisplayItem> data;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_upload, null);
		lv = YActivity.findView(view, R.id.listView1);
		bar = YActivity.findView(view, R.id.progressBar1);
		// Stays hidden until an upload starts.
		bar.setVisibility(View.GONE);
		save = YActivity.findView(view, R.id.button1);
		save.setOnClickListener(this);
		info.IsLocked = true;
		info.IsUploaded = false;
		// The list is filled before the adapter is attached, so the first layout already sees the
		// full count.
		load();
		lv.setAdapter(adapter);
		return view;
	}

	/**
	 * Always starts a fresh list, so a reload after an upload replaces rows instead of appending.
	 * Sections are appended in a fixed order, and a null section is skipped.
	 */
	private void load() {
		data = new ArrayList<DisplayItem>();
		List<DisplayItem> result = controller.SellOut();
		if (result != null) {
			data.addAll(result);
		}
		result = controller.Attendance();
		if (result != null) {
			data.addAll(result);
		}
		result = controller.Competitor();
		if (result != null) {
			data.addAll(result);
		}
		result = controller.OutOfStock();
		if (result != null) {
			data.addAll(result);
		}
		result = controller.PCKPI();
		if (result != null) {
			data.addAll(result);
		}
		result = controller.SellOutPrice();
		if (result != null) {
			data.addAll(result);
		}
		DisplayController display=new DisplayController(new Handler());
		// A synthetic row stands for all pending display photos. Its Type and Value are both
		// DISPLAY.
		if(display.isUpload()){
			DisplayItem item=new DisplayItem();
			item.Name="Hình ảnh trưng bày";
			item.Type="DISPLAY";
			item.Value="DISPLAY";
			data.add(item);
		}
	}

	public void done(long requestId, List<?> result, boolean error) {

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Reads the shared data list. It reports zero rows and null items while that list is still
	 * null.
	 */
	private final BaseAdapter adapter = new BaseAdapter() {
		public View getView(int position, View v, ViewGroup parent) {
			DisplayItem info = (DisplayItem) getItem(position);
			// A row view is inflated only when the list has no recycled view to reuse.
			if (v == null)
				v = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_shop, parent, false);

			TextView title = YActivity.findView(v, R.id.title);
			TextView description = YActivity.findView(v, R.id.description);
			ImageView icon = YActivity.findView(v, R.id.icon);
			title.setText(info.Name);
			description.setText("Type: " + info.Type);
			icon.setImageResource(R.drawable.ic_action_user);
			return v;
		}

		public long getItemId(int position) {
			// Ids come from the item's hashCode, so two different items can share an id.
			return data == null ? 0 : data.get(position).hashCode();
		}

		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		public int getCount() {
			return data == null ? 0 : data.size();
		}
	};

	@Override
	public void onClick(View v) {
		// Listens for both stages of the upload. The receiver unregisters itself after a data
		// error or after the image stage finishes.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intents.ACTION_UPLOAD_IMAGE);
		filter.addAction(Intents.ACTION_UPLOAD_DATA);
		getActivity().registerReceiver(receiver, filter);
		bar.setVisibility(View.VISIBLE);
		// Disabled until one of those terminal broadcasts arrives, so the same list cannot be sent
		// twice at once.
		save.setEnabled(false);
		Intent intent = new Intent(getActivity(), UploadService.class);
		intent.putExtra("DATA", data);
		getActivity().startService(intent);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(Intents.ACTION_UPLOAD_DATA)) {
				// On an error the chain stops here. Otherwise the receiver stays registered and
				// waits for the image stage it starts.
				if (intent.hasExtra("ERROR")) {
					Toast.makeText(context,
							intent.getStringExtra("ERROR") + "",
							Toast.LENGTH_LONG).show();
					save.setEnabled(true);
					bar.setVisibility(View.GONE);
					context.unregisterReceiver(receiver);
				} else {
					Intent imageintent = new Intent(context,
							UploadImageService.class);
					context.startService(imageintent);
				}
			} else if (intent.getAction().equalsIgnoreCase(
					Intents.ACTION_UPLOAD_IMAGE)) {
				// Reloads after images finish, so the list now shows only what the controllers
				// still report as pending.
				load();
				adapter.notifyDataSetChanged();
				save.setEnabled(true);
				bar.setVisibility(View.GONE);
				context.unregisterReceiver(receiver);
			}
		}
	};
}
