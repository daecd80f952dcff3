/*
 * An ArrayAdapter that attaches itself to a ListView and shows ShopResult rows, each with a
 * numbered title and the address. Like the autocomplete adapter it keeps three lists: items is
 * shown and rewritten, itemsAll is a one-time copy that filtering searches, and suggestions is
 * refilled per pass. Filtering is a case-insensitive substring test against the shop code, name
 * and address joined with spaces. A pass that finds nothing empties the shown list, while a null
 * constraint leaves it unchanged.
 */
package vn.com.garromex.lenovo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.garromex.lenovo.R;
import vn.com.garromex.lenovo.entites.ShopResult;

public class ShopsAdapter extends ArrayAdapter<ShopResult> {
	private final Context context;
	private final ListView lv;
	private final ArrayList<ShopResult> items;
	private final ArrayList<ShopResult> itemsAll;
	private final ArrayList<ShopResult> suggestions;

	public ShopsAdapter(Context context, ListView lv,
			ArrayList<ShopResult> objects) {
		super(context, R.layout.item_spinner, objects);
		this.items = objects;
		this.itemsAll = (ArrayList<ShopResult>) objects.clone();
		this.suggestions = new ArrayList<ShopResult>();
		this.lv = lv;
		this.context = context;
		this.lv.setAdapter(this);
	}

	public static ShopsAdapter create(Context context, ListView lv,
			ArrayList<ShopResult> data) {
		return new ShopsAdapter(context, lv, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopResult info = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shop, parent, false);
		}
		TextView title = YActivity.findView(convertView, R.id.title);
		TextView description = YActivity.findView(convertView, R.id.description);
		// Numbering uses the current filtered count: position 0 of 12 shown gives "1/12.Name".
		title.setText((position + 1) + "/" + getCount() + "." + info.ShopName);
		description.setText(info.ShopAddress);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return nameFilter;
	}

	Filter nameFilter = new Filter() {
		@Override
		public String convertResultToString(Object resultValue) {
			// The same text serves both as the autocomplete string and as the match target in
			// performFiltering.
			ShopResult item = (ShopResult) resultValue;
			return item.ShopCode + " " + item.ShopName + " "
					+ item.ShopAddress;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = null;
			if (constraint != null) {
				// Retrieve the autocomplete results.
				suggestions.clear();
				for (ShopResult item : itemsAll) {
					// Because the fields are joined with spaces, a query can span them: code "S01"
					// and name "Alpha" give "s01 alpha ...", which matches "01 al".
					if (convertResultToString(item).toLowerCase()
							.contains(constraint.toString().toLowerCase()))
						suggestions.add(item);
				}

				// Assign the data to the FilterResults
				filterResults = new FilterResults();
				// The results take a copy of the shared suggestions list, which is cleared on the
				// next filtering pass.
				filterResults.values = new ArrayList<ShopResult>(suggestions);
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
			ArrayList<ShopResult> filteredList = (ArrayList<ShopResult>) results.values;
			// Here an empty match list still replaces the contents, so the ListView goes empty;
			// only a null constraint, whose results carry no values, leaves the list unchanged.
			if (results != null && results.values != null) {
				clear();
				for (ShopResult c : filteredList) {
					add(c);
				}
				notifyDataSetChanged();
			}
		}
	};
}
