/*
 * Lists one shop's displays, reloaded from the controller each time the screen resumes, and lets
 * the user open, create or lock them. A Status field switches between two modes. In normal mode a
 * tap opens DisplayEditorActivity and the right button creates a new display. In lock mode,
 * entered by a long press, taps check unlocked rows and the right button locks every checked one.
 * CheckedList holds the record ids of checked rows, and the adapter reads it to draw each row's
 * marker.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.data.DisplayController;
import vn.com.garromex.lenovo.entites.DisplayInfo;
import vn.com.garromex.lenovo.ui.YActivity;

public class DisplayActivity extends YActivity implements AdapterView.OnItemClickListener, IResultCallback,
		AdapterView.OnItemLongClickListener {

	private ListView lv;
	private List<DisplayInfo> data;

	public static enum ButtonStatus {
		New, Locked, Edit, None
	}

	private ButtonStatus Status = ButtonStatus.None;

	private final DisplayController controller = new DisplayController(new Handler());

	/**
	 * Record _id values of the checked rows; they match the list's item ids because getItemId
	 * returns each row's _id.
	 */
	private final ArrayList<Long> CheckedList = new ArrayList<Long>();

	private String SHOPCODE = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_display);
		setLeftIcon(R.drawable.ic_action_back);
		setRightIcon(R.drawable.ic_action_new);
		setTitle(getString(R.string.lable_display));

		// receive data
		SHOPCODE = getIntent().getStringExtra("SHOPCODE");

		lv = findView(R.id.listView1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows displays created or edited in the editor once the user
		// returns.
		controller.getByShop(SHOPCODE, this);
	}

	@Override
	public void onLeftClick() {
		onBackPressed();
		super.onLeftClick();
	}

	@Override
	public void onRightClick() {

		// In normal mode the right button opens the editor on a new, unsaved display stamped with
		// the shop and the current time.
		if (this.Status == ButtonStatus.None) {
			// new
			DisplayInfo info = new DisplayInfo();
			info.ShopCode = SHOPCODE;
			info.Time = System.currentTimeMillis();
			Intent intent = new Intent(this, DisplayEditorActivity.class);
			intent.putExtra("DISPLAY", info);
			startActivity(intent);
			super.onRightClick();
		} else if (this.Status == ButtonStatus.Locked && CheckedList.size() > 0) {
			// Lock
			DisplayController controller = new DisplayController(new Handler());
			for (Long id : CheckedList) {
				if (null != id)
					controller.setLocked(id, true);
			}

			this.Status = ButtonStatus.None;
			setRightIcon(R.drawable.ic_action_new);
			controller.getByShop(SHOPCODE, this);
			CheckedList.clear();
		}
	}

	// Adapter
	private final BaseAdapter adapter = new BaseAdapter() {

		final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			DisplayInfo info = (DisplayInfo) getItem(position);

			if (v == null) {
				v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_shop, parent, false);
			}

			TextView title = findView(v, R.id.title);
			TextView description = findView(v, R.id.description);
			ImageView icon = findView(v, R.id.icon);

			// The row title is the display's creation time, formatted from its millisecond Time.
			title.setText(format.format(new Date(info.Time)));
			description.setText(info.Note);
			icon.setImageResource(R.drawable.ic_action_display);

			ImageView checked = findView(v, R.id.checked);
			checked.setVisibility(View.VISIBLE);

			// In lock mode a checked row shows a tick, a locked row a lock and any other row an
			// empty box. Otherwise an unlocked row shows an arrow to open it and a locked row
			// shows a lock.
			if (DisplayActivity.this.Status == ButtonStatus.Locked) {
				if (CheckedList.contains(info._id)) {
					checked.setImageResource(R.drawable.ic_action_checked);
				} else if (info.IsLocked) {
					checked.setImageResource(R.drawable.ic_action_locked_black);
				} else {
					checked.setImageResource(R.drawable.ic_action_unchecked);
				}
			} else {
				if (!info.IsLocked) {
					checked.setImageResource(R.drawable.ic_menu_right);
				} else {
					checked.setImageResource(R.drawable.ic_action_locked_black);
				}
			}

			return v;
		}

		@Override
		public long getItemId(int position) {
			// Ids are record _ids, so the id passed to the click handlers identifies the display
			// itself.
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Outside lock mode a tap opens the editor; in lock mode it checks or unchecks an unlocked display.
		if (this.Status == ButtonStatus.None) {
			DisplayInfo info = (DisplayInfo) parent.getItemAtPosition(position);
			Intent intent = new Intent(this, DisplayEditorActivity.class);
			intent.putExtra("DISPLAY", info);
			startActivity(intent);
		} else if (this.Status == ButtonStatus.Locked && !((DisplayInfo) parent.getItemAtPosition(position)).IsLocked) {
			// Boxing the id selects remove(Object), which removes the value rather than the
			// element at that index. A false result means the row was not checked, so it is added.
			if (!CheckedList.remove(Long.valueOf(id)))
				CheckedList.add(id);
			adapter.notifyDataSetChanged();
		}
	}

	// IResultCallback
	@Override
	public void done(long id, List<?> items, boolean failed) {
		// A failed load keeps the previous list on screen.
		if (!failed) {
			data = (List<DisplayInfo>) items;
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		DisplayInfo info = (DisplayInfo) parent.getItemAtPosition(position);

		if (this.Status == ButtonStatus.None) {

			// A long press in normal mode enters lock mode, with the pressed row preselected
			// unless it is already locked.
			CheckedList.clear();
			if (!info.IsLocked)
				CheckedList.add(id);

			// Show lock
			this.Status = ButtonStatus.Locked;
			setRightIcon(R.drawable.ic_action_locked);
			adapter.notifyDataSetChanged();
		}

		// Returns true whenever lock mode is active, which consumes the long press so it does not
		// also fire onItemClick.
		return this.Status == ButtonStatus.Locked;
	}
}
