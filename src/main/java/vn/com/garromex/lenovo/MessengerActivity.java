/*
 * Shows the user's messages in a list and opens the tapped message in `MessengerViewActivity`.
 * `onResume` shows the spinner and asks `MessengerController` for the list, passing this activity
 * as the callback. `done` stores the returned list, refreshes the adapter and hides the spinner.
 * While the activity exists, a receiver for `Intents.ACTION_MESSENGER` triggers the same reload,
 * and `NotifyService` is started on create. The "MESSENGER" preference is set true on each start
 * and set false only on the back path.
 */
package vn.com.garromex.lenovo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.core.Intents;
import vn.com.garromex.lenovo.core.Preferences;
import vn.com.garromex.lenovo.data.MessengerController;
import vn.com.garromex.lenovo.entites.MessengeInfo;
import vn.com.garromex.lenovo.services.NotifyService;
import vn.com.garromex.lenovo.ui.YActivity;

public class MessengerActivity extends YActivity implements AdapterView.OnItemClickListener,IResultCallback {

	private ListView lv;
	/**
	 * Stays null until the first `done` call, and every adapter method treats null as an empty
	 * list.
	 */
	private List<MessengeInfo> data;
	/**
	 * The no-argument `Handler` binds to the looper of the thread that constructs the activity.
	 */
	private final MessengerController controller = new MessengerController(new Handler());
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messenger);
		
		setLeftIcon(R.drawable.ic_action_back);
		setRightIcon(R.drawable.ic_noicon);
		setRightEnabled(false);
		setTitle(getString(R.string.lable_notify));
		
		// `bar` must be assigned here because `onResume`, which runs after `onCreate`, makes it
		// visible straight away.
		bar = findView(R.id.progressBar3);
		lv = findView(R.id.listView1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		
		try{
			// A failed registration is swallowed, and then the list refreshes only on resume.
			registerReceiver(receiver, new IntentFilter(Intents.ACTION_MESSENGER));
		}catch(Exception e){}
		
		try{
			Intent service = new Intent(getApplicationContext(), NotifyService.class);
			startService(service);
		}catch(Exception e){}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		bar.setVisibility(View.VISIBLE);
		// The spinner is shown first because `done` is what hides it again.
		controller.listMessager(this);
	}
	
	
	@Override
	protected void onDestroy() {
		try{
			// `unregisterReceiver` throws if the receiver was never registered, so the
			// failed-registration case from `onCreate` is swallowed here too.
			unregisterReceiver(receiver);
		}catch(Exception e){}
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		// Set on every start, but cleared only through `onBackPressed`, so stopping by other means
		// leaves it true.
		Preferences.put("MESSENGER", true);
		super.onStart();
	}
	
	@Override
	public void onLeftClick() {
		// Routing through `onBackPressed` makes sure the "MESSENGER" flag is cleared on this path
		// too.
		onBackPressed();
		super.onLeftClick();
	}

	@Override
	public void onBackPressed() {
		Preferences.put("MESSENGER", false);
		super.onBackPressed();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		MessengeInfo item = (MessengeInfo) parent.getItemAtPosition(position);
		Intent intent = new Intent(this,MessengerViewActivity.class);
		intent.putExtra("MESSENGER", item);
		startActivity(intent);
	}
	
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A reload here does not show the spinner, though `done` still hides it.
			if(intent.getAction().equalsIgnoreCase(Intents.ACTION_MESSENGER))
			{
				controller.listMessager(MessengerActivity.this);
			}
		}
	};
	
	/**
	 * The adapter reads the activity's `data` field on every call, so replacing that field and
	 * calling `notifyDataSetChanged` is enough to redraw.
	 */
	private final BaseAdapter adapter = new BaseAdapter() {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			MessengeInfo item = (MessengeInfo) getItem(position);
			if(v == null)
			{
				v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_messenger, parent,false);
			}
			
			TextView title = YActivity.findView(v, R.id.title);
			TextView description = YActivity.findView(v, R.id.description);
			
			title.setText(item.MessageTitle);
			// A null or 0 `Status` shows the unread label, and any other value shows the read
			// label.
			description.setText((item.Status != null && item.Status != 0) ? "Đã đọc" : "Bạn chưa đọc");
			
			return v;
		}
		
		@Override
		public long getItemId(int position) {
			// Row ids come from `MessageId`.
			return (data == null)?0:data.get(position).MessageId;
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
	private ProgressBar bar;
	
	@Override
	public void done(long taskId, List<?> data, boolean status) {
		// The list replaces `data` whatever `taskId` or `status` says, and the unchecked cast
		// assumes the controller returns `MessengeInfo` items.
		this.data = (List<MessengeInfo>) data;
		adapter.notifyDataSetChanged();
		bar.setVisibility(View.GONE);
		
	}
}
