package vn.com.garromex.lenovo.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.com.garromex.lenovo.R;

/**
 * Wraps an adapter of SectionListItem rows, already sorted by section, and puts a section_view
 * header row before each run of rows with the same section. Header rows cannot be clicked.
 */
public class SectionListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ListAdapter linkedAdapter;
	/**
	 * One entry per row: the wrapped position of an item row, or -1 for a header row.
	 */
	private final List<Integer> rows = new ArrayList<Integer>();
	private final List<String> sections = new ArrayList<String>();

	public SectionListAdapter(LayoutInflater inflater, ListAdapter linkedAdapter) {
		this.inflater = inflater;
		this.linkedAdapter = linkedAdapter;
		String section = null;
		for (int i = 0; i < linkedAdapter.getCount(); i++) {
			String current = ((SectionListItem) linkedAdapter.getItem(i)).section;
			if (i == 0 || (current == null ? section != null : !current.equals(section))) {
				rows.add(-1);
				sections.add(current);
				section = current;
			}
			rows.add(i);
			sections.add(current);
		}
	}

	private boolean isSection(int position) {
		return rows.get(position) < 0;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	/**
	 * The section text for a header row, else the wrapped adapter's SectionListItem.
	 */
	@Override
	public Object getItem(int position) {
		return isSection(position) ? sections.get(position) : linkedAdapter.getItem(rows.get(position));
	}

	@Override
	public long getItemId(int position) {
		return isSection(position) ? position : linkedAdapter.getItemId(rows.get(position));
	}

	@Override
	public int getViewTypeCount() {
		// The extra last type keeps header views out of the wrapped adapter's recycled views.
		return linkedAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return isSection(position) ? linkedAdapter.getViewTypeCount() : linkedAdapter.getItemViewType(rows.get(position));
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSection(position) && linkedAdapter.isEnabled(rows.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isSection(position))
			return linkedAdapter.getView(rows.get(position), convertView, parent);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.section_view, parent, false);
		TextView text = YActivity.findView(convertView, R.id.listTextView);
		text.setText(sections.get(position));
		return convertView;
	}
}
