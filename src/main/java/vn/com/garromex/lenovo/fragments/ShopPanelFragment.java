/*
 * Shows the same fixed four-entry menu as a list, each row with a title and a description. Each
 * onCreateView rebuilds the entry list, finds the list view and attaches the adapter. The OS
 * string is taken from the arguments bundle when arguments are set.
 */
package vn.com.garromex.lenovo.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.com.garromex.lenovo.R;
import vn.com.garromex.lenovo.entites.MenuItemInfo;
import vn.com.garromex.lenovo.ui.YActivity;

public class ShopPanelFragment extends Fragment {

	public static final String ARG_OS = "OS";

	private ListView listView;
	private String os;
	private List<MenuItemInfo> data = new ArrayList<MenuItemInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must contain listView1, or the adapter cannot be attached.
		View view = inflater.inflate(R.layout.fragment_layout, null);
		// data is a field, so it is emptied before each onCreateView adds the four entries again.
		data.clear();
		data.add(new MenuItemInfo(1, "Shops", R.drawable.ic_action_home));
		data.add(new MenuItemInfo(2, "Report", R.drawable.ic_action_download));
		data.add(new MenuItemInfo(3, "Download", R.drawable.ic_action_download));
		data.add(new MenuItemInfo(3, "Upload", R.drawable.ic_action_upload));
		
		// listView is kept in a field but is only used to attach the adapter here.
		listView = YActivity.findView(view, R.id.listView1);
		
		listView.setAdapter(adapter);
		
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
	
	/**
	 * Field initializers run when the fragment is constructed, so this adapter exists before
	 * onCreateView uses it, even though it is declared later.
	 */
	private final BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The entry is read before any view is inflated; both text fields come from it.
			MenuItemInfo info = (MenuItemInfo) getItem(position);
			if (convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_shop, parent, false);
			TextView title = YActivity.findView(convertView, R.id.title);
			TextView description = YActivity.findView(convertView, R.id.description);
			
			title.setText(info.getTitle());
			description.setText(info.getDescription());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// data is set when the fragment is built and only cleared and refilled, so the null
			// branches are not taken.
			return data == null ? 0 : data.get(position).getId();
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
}
