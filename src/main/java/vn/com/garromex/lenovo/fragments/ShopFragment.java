/*
 * Shows a fixed menu of four entries in a grid. Each onCreateView rebuilds the entry list and
 * attaches the adapter, which reads titles and icons from that list. The OS string is taken from
 * the arguments bundle when arguments are set.
 */
package vn.com.garromex.lenovo.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.com.garromex.lenovo.R;
import vn.com.garromex.lenovo.entites.MenuItemInfo;
import vn.com.garromex.lenovo.ui.YActivity;

public class ShopFragment extends Fragment {

	/**
	 * Bundle key that setArguments reads.
	 */
	public static final String ARG_OS = "OS";

	private String os;
	private List<MenuItemInfo> data = new ArrayList<MenuItemInfo>();
	/**
	 * Serves rows straight from data, so the grid shows whatever data holds when it draws.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.main_item, null);
			MenuItemInfo info = data.get(position);
			TextView title = YActivity.findView(convertView, R.id.title);
			ImageView image = YActivity.findView(convertView, R.id.icon);
			
			title.setText(info.getTitle());
			image.setImageResource(info.getIcon());
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			// Row ids come from the id given to each entry when it is built.
			return data.get(position).getId();
		}
		
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		
		@Override
		public int getCount() {
			return data.size();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with no parent.
		View view = inflater.inflate(R.layout.fragment_layout, null);
		// data is a field, so it is emptied before each onCreateView adds the four entries again.
		data.clear();
		data.add(new MenuItemInfo(1, "Shops", R.drawable.ic_action_home));
		data.add(new MenuItemInfo(2, "Report", R.drawable.ic_action_download));
		data.add(new MenuItemInfo(3, "Download", R.drawable.ic_action_download));
		data.add(new MenuItemInfo(3, "Upload", R.drawable.ic_action_upload));
		GridView gridView = YActivity.findView(view, R.id.gridView1);
		gridView.setAdapter(adapter);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * args must not be null, because getString is called on it directly.
	 */
	@Override
	public void setArguments(Bundle args) {
		os = args.getString(ARG_OS);
	}
}
