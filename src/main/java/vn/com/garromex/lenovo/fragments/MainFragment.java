/*
 * Lists the shops that ShopController loads in the background, and filters them as the user types.
 * onCreateView registers this fragment on the search box and the list, then asks the controller
 * for all shops. The answer comes back through done, which puts a new ShopsAdapter on the list and
 * applies any text already typed. onItemClick opens ShopPanelActivity with the tapped shop's code
 * under "SHOPCODE".
 */
package vn.com.garromex.lenovo.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.R;
import vn.com.garromex.lenovo.ShopPanelActivity;
import vn.com.garromex.lenovo.data.ShopController;
import vn.com.garromex.lenovo.entites.ShopResult;
import vn.com.garromex.lenovo.ui.ShopsAdapter;
import vn.com.garromex.lenovo.ui.YActivity;

/**
 * Home screen: the stored shops with a search box. A tap opens the shop's panel.
 */
public class MainFragment extends Fragment implements IResultCallback, TextWatcher, AdapterView.OnItemClickListener {

	private EditText search;
	private ListView listView;
	private ShopsAdapter adapter;
	private final ShopController controller = new ShopController(new Handler());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, null);
		search = YActivity.findView(view, R.id.search);
		search.addTextChangedListener(this);
		listView = YActivity.findView(view, R.id.listView);
		listView.setOnItemClickListener(this);
		// Returns at once; the rows arrive later in done, and text typed meanwhile stays in the
		// search box until then.
		controller.getAll(this);
		return view;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void done(long id, List<?> result, boolean error) {
		// On error no adapter is built, so after a failed first load onTextChanged skips
		// filtering.
		if (error)
			return;
		ArrayList<ShopResult> data = new ArrayList<ShopResult>();
		// A null result still yields an empty adapter, so filtering keeps working afterwards.
		if (result != null)
			data.addAll((List<ShopResult>) result);
		// ShopsAdapter sets itself on the list view.
		adapter = ShopsAdapter.create(listView.getContext(), listView, data);
		// Text typed before the load finished was skipped by onTextChanged while adapter was null,
		// so it is applied here.
		if (search.getText().length() > 0)
			adapter.getFilter().filter(search.getText());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ShopResult info = (ShopResult) parent.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), ShopPanelActivity.class);
		intent.putExtra("SHOPCODE", info.ShopCode);
		startActivity(intent);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (adapter != null)
			adapter.getFilter().filter(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
