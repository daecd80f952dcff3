/*
 * An ArrayAdapter that wires itself to an AutoCompleteTextView when built and narrows a list of
 * ListViewItem entries by label prefix as the user types. Three lists work together. items is the
 * caller's list, which the base class shows and publishResults rewrites. itemsAll is a copy taken
 * once, and every filter pass searches it. suggestions is scratch space that is refilled on each
 * pass. getSelectedItem maps the typed text back to an entry by matching labels against itemsAll.
 * The nested ListViewItem is a plain label/value pair with no key.
 */
package vn.com.garromex.lenovo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.garromex.lenovo.R;

public class AutoCompleteAdapter extends ArrayAdapter<vn.com.garromex.lenovo.interfaces.ListViewItem> {
	private final Context context;
	private final AutoCompleteTextView autoCompleteTextView;
	private final ArrayList<vn.com.garromex.lenovo.interfaces.ListViewItem> items;
	private final ArrayList<vn.com.garromex.lenovo.interfaces.ListViewItem> itemsAll;
	private final ArrayList<vn.com.garromex.lenovo.interfaces.ListViewItem> suggestions;

	public AutoCompleteAdapter(Context context,
			AutoCompleteTextView autoCompleteTextView,
			ArrayList<vn.com.garromex.lenovo.interfaces.ListViewItem> objects) {
		super(context, R.layout.item_spinner, objects);
		this.items = objects;
		// clone copies only the list structure, so clear() and add() on items later never shrink
		// the pool that filtering and getSelectedItem search.
		this.itemsAll = (ArrayList<vn.com.garromex.lenovo.interfaces.ListViewItem>) objects.clone();
		this.suggestions = new ArrayList<vn.com.garromex.lenovo.interfaces.ListViewItem>();
		this.autoCompleteTextView = autoCompleteTextView;
		this.context = context;
		// Constructing the adapter is enough to attach it; callers need no separate setAdapter
		// call.
		this.autoCompleteTextView.setAdapter(this);
	}

	public static AutoCompleteAdapter create(Context context,
			AutoCompleteTextView autoCompleteTextView,
			ArrayList<vn.com.garromex.lenovo.interfaces.ListViewItem> data) {
		return new AutoCompleteAdapter(context, autoCompleteTextView, data);
	}

	/**
	 * Returns the first entry in itemsAll whose label equals the text ignoring case, or null if
	 * none does; for example, typed "hanoi" matches label "HaNoi". It searches the full pool, so
	 * it still works after filtering has narrowed items.
	 */
	public vn.com.garromex.lenovo.interfaces.ListViewItem getSelectedItem() {
		String value = autoCompleteTextView.getText().toString();
		for (vn.com.garromex.lenovo.interfaces.ListViewItem item : itemsAll) {
			if (item.getLable().equalsIgnoreCase(value))
				return item;
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		vn.com.garromex.lenovo.interfaces.ListViewItem item = items.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_spinner, null, false);
		}
		((TextView) convertView).setText(item.getLable());
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		vn.com.garromex.lenovo.interfaces.ListViewItem item = items.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_spinner, null, false);
		}
		((TextView) convertView).setText(item.getLable());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return nameFilter;
	}

	/**
	 * Filtering runs off the UI thread and publishing runs on it, which is why matches are
	 * gathered into a fresh list rather than applied directly.
	 */
	Filter nameFilter = new Filter() {
		@Override
		public String convertResultToString(Object resultValue) {
			return ((vn.com.garromex.lenovo.interfaces.ListViewItem) resultValue).getLable();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = null;
			// A null constraint yields empty results with count 0, so publishResults leaves the
			// shown list as it is.
			if (constraint != null) {
				// Retrieve the autocomplete results.
				suggestions.clear();
				for (vn.com.garromex.lenovo.interfaces.ListViewItem item : itemsAll) {
					// Case-insensitive prefix test: "ha" matches "Hanoi" but not "Bac Ha".
					if (item.getLable().toLowerCase()
							.startsWith(constraint.toString().toLowerCase()))
						suggestions.add(item);
				}

				// Assign the data to the FilterResults
				filterResults = new FilterResults();
				// The results take a copy of the shared suggestions list, which is cleared on the
				// next filtering pass.
				filterResults.values = new ArrayList<vn.com.garromex.lenovo.interfaces.ListViewItem>(suggestions);
				filterResults.count = suggestions.size();
				return filterResults;
			} else {
				filterResults = new FilterResults();
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			ArrayList<vn.com.garromex.lenovo.interfaces.ListViewItem> filteredList = (ArrayList<vn.com.garromex.lenovo.interfaces.ListViewItem>) results.values;
			// The list is replaced only when something matched, so typing text that matches
			// nothing keeps the previous suggestions on screen.
			if (results != null && results.count > 0) {
				clear();
				for (vn.com.garromex.lenovo.interfaces.ListViewItem c : filteredList) {
					add(c);
				}
				notifyDataSetChanged();
			}
		}
	};

	/**
	 * getKey always returns null here, so key-based lookups never find these entries.
	 */
	public static class ListViewItem implements
			vn.com.garromex.lenovo.interfaces.ListViewItem {
		private String lable;
		private Object value;

		public ListViewItem(String lable, Object value) {
			this.lable = lable;
			this.value = value;
		}

		@Override
		public Number getKey() {
			return null;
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
			// The hash is the product of both field hashes; equals is not overridden, so equality
			// stays by identity.
			return lable.hashCode() * 1000 * value.hashCode();
		}
	}
}
