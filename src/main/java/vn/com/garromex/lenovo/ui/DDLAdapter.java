/*
 * A BaseAdapter that attaches itself to a Spinner and shows each ListViewItem by its label, using
 * item_spinner for the closed view and item_spinner_dropdownview for open rows. It holds the
 * caller's list directly, so addItem appends to that same list and then refreshes the Spinner.
 * setSelection locates an entry by key. Item ids come from each entry's hashCode, which for the
 * inner ListViewItem is its key truncated to an int.
 */
package vn.com.garromex.lenovo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.com.garromex.lenovo.R;

public class DDLAdapter extends BaseAdapter {
	private final Context context;
	private final Spinner spinner;
	private List<vn.com.garromex.lenovo.interfaces.ListViewItem> data;

	/**
	 * Private, so create is the only way in; both paths end with the Spinner using this adapter.
	 */
	private DDLAdapter(Context context, Spinner spinner,
			List<vn.com.garromex.lenovo.interfaces.ListViewItem> data) {
		this.data = new ArrayList<vn.com.garromex.lenovo.interfaces.ListViewItem>();
		this.context = context;
		this.spinner = spinner;
		// data ends up as the caller's list, which may be null; getCount, getItem and getItemId
		// treat null as an empty list.
		this.data = data;
		this.spinner.setAdapter(this);
	}

	public static DDLAdapter create(Context context, Spinner spinner,
			List<vn.com.garromex.lenovo.interfaces.ListViewItem> data) {
		return new DDLAdapter(context, spinner, data);
	}

	/**
	 * Selects the first entry whose key is the same reference as value or equals it; a null value
	 * matches the first entry with a null key. Number.equals is type-sensitive, so a Long 5 does
	 * not match an Integer 5 key, and the selection stays unchanged.
	 */
	public void setSelection(Number value) {
		if (data != null) {
			int i = 0;
			for (vn.com.garromex.lenovo.interfaces.ListViewItem item : data) {
				if (item.getKey() == value || (value != null && value.equals(item.getKey()))) {
					spinner.setSelection(i);
					break;
				}
				i++;
			}
		}
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// For inner ListViewItem entries this is the key's int value, so every entry without a key
		// shares id 0.
		return data == null ? 0 : data.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		vn.com.garromex.lenovo.interfaces.ListViewItem item = (vn.com.garromex.lenovo.interfaces.ListViewItem) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_spinner, null, false);
		}
		((TextView) convertView).setText(item.getLable());
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		vn.com.garromex.lenovo.interfaces.ListViewItem item = (vn.com.garromex.lenovo.interfaces.ListViewItem) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_spinner_dropdownview, null, false);
		}
		((TextView) convertView).setText(item.getLable());
		// BaseAdapter.getDropDownView hands the now non-null view to getView, which sets the label
		// again on the dropdown layout inflated above.
		return super.getDropDownView(position, convertView, parent);
	}

	/**
	 * Non-static with private constructors, so entries are created only through addItem on a live
	 * adapter.
	 */
	public class ListViewItem implements
			vn.com.garromex.lenovo.interfaces.ListViewItem {
		private Number key;
		private String lable;
		private Object value;

		private ListViewItem(String lable, Object value) {
			this.lable = lable;
			this.value = value;
			this.key = null;
		}

		private ListViewItem(Number key, String lable, Object value) {
			this.lable = lable;
			this.value = value;
			this.key = key;
		}

		@Override
		public Number getKey() {
			return this.key;
		}

		@Override
		public String getLable() {
			return lable;
		}

		public void setLable(String lable) {
			this.lable = lable;
		}

		@Override
		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		@Override
		public int hashCode() {
			// intValue truncates wide keys: a Long of 4294967301 (2^32 + 5) hashes to 5.
			return key == null ? 0 : key.intValue();
		}
	}

	/**
	 * data must be non-null and modifiable; the notify call makes the Spinner redraw with the new
	 * entry.
	 */
	public void addItem(String lable, Object value) {
		data.add(new ListViewItem(lable, value));
		notifyDataSetChanged();
	}

	public void addItem(Number key, String lable, Object value) {
		data.add(new ListViewItem(key, lable, value));
		notifyDataSetChanged();
	}
}
