/*
 * A Spinner adapter over ColorInfo entries that attaches itself when created. Each row shows a
 * colour name beside a swatch. The swatch is ColorHex parsed as a colour, or the ic_nocolor
 * drawable when the hex is null or blank. The caller's list is held directly and addItem appends
 * to it. setSelection and getItemId both work from ColorId.
 */
package vn.com.garromex.lenovo.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.com.welrinix.library.core.StringUtils;
import vn.com.garromex.lenovo.R;
import vn.com.garromex.lenovo.entites.ColorInfo;

public class DDLColorAdapter extends BaseAdapter {
	private final Context context;
	private final Spinner spinner;
	private List<ColorInfo> data;

	private DDLColorAdapter(Context context, Spinner spinner, List<ColorInfo> data) {
		this.data = new ArrayList<ColorInfo>();
		this.context = context;
		this.spinner = spinner;
		this.data = data;
		this.spinner.setAdapter(this);
	}

	public static DDLColorAdapter create(Context context, Spinner spinner, List<ColorInfo> data) {
		return new DDLColorAdapter(context, spinner, data);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	/**
	 * Selects the first entry with a matching ColorId; if none matches, the current selection is
	 * kept.
	 */
	public void setSelection(int value) {
		if (data != null) {
			int i = 0;
			for (ColorInfo item : data) {
				if (item.ColorId == value) {
					spinner.setSelection(i);
					break;
				}
				i++;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return data == null ? 0 : data.get(position).ColorId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ColorInfo item = (ColorInfo) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_color, null, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(item.ColorName);
		TextView color = ((TextView) convertView.findViewById(R.id.color));
		// ColorHex is stored without '#', so "FF0000" becomes "#FF0000"; text that
		// Color.parseColor cannot read makes it throw IllegalArgumentException.
		if (StringUtils.IsNullOrWhiteSpace(item.ColorHex))
			color.setBackgroundResource(R.drawable.ic_nocolor);
		else
			color.setBackgroundColor(Color.parseColor("#" + item.ColorHex));
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		ColorInfo item = (ColorInfo) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_color, null, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(item.ColorName);
		TextView color = ((TextView) convertView.findViewById(R.id.color));
		if (StringUtils.IsNullOrWhiteSpace(item.ColorHex))
			color.setBackgroundResource(R.drawable.ic_nocolor);
		else
			color.setBackgroundColor(Color.parseColor("#" + item.ColorHex));
		// The base implementation routes through getView, which rebinds the same item_color view
		// it is given.
		return super.getDropDownView(position, convertView, parent);
	}

	/**
	 * Needs a non-null, modifiable list; the notify call refreshes the Spinner.
	 */
	public void addItem(ColorInfo colorInfo) {
		data.add(colorInfo);
		notifyDataSetChanged();
	}
}
