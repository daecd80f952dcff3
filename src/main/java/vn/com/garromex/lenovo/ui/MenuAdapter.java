/*
 * Feeds drawer menu entries to a ListView and attaches itself in the constructor. Entries live in
 * a private list that is filled only through the add overloads, each of which notifies the view.
 * Every row shows the entry's title and icon from the drawer_item layout. getItemId returns the
 * entry's own id, so click listeners receive that id rather than the row position.
 */
package vn.com.garromex.lenovo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.com.garromex.lenovo.R;
import vn.com.garromex.lenovo.entites.MenuItemInfo;

public class MenuAdapter extends BaseAdapter {
	public static final int HOME = -1;
	public static final int LOGOUT = -2;
	public static final int UPLOAD = -3;
	public static final int DOWNLOAD = -4;
	private final List<MenuItemInfo> data = new ArrayList<MenuItemInfo>();
	private final Context context;
	private final ListView lv;

	public MenuAdapter(Context context, ListView lv) {
		this.context = context;
		this.lv = lv;
		this.lv.setAdapter(this);
	}

	public void add(MenuItemInfo info) {
		data.add(info);
		notifyDataSetChanged();
	}

	public void add(int id, String title) {
		data.add(new MenuItemInfo(id, title));
		notifyDataSetChanged();
	}

	public void add(int id, String title, int icon) {
		data.add(new MenuItemInfo(id, title, icon));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	public String getTitle(int position) {
		return data.get(position).getTitle();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from MenuItemInfo, for example one of the negative constants above when an
		// entry is added with it.
		return data.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_item, null);
		}
		MenuItemInfo info = data.get(position);
		
		TextView name = YActivity.findView(convertView, R.id.content);
		ImageView icon = YActivity.findView(convertView, R.id.icon);
		
		name.setText(info.getTitle());
		icon.setImageResource(info.getIcon());
		
		return convertView;
	}
}
