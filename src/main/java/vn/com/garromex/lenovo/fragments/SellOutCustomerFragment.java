/*
 * Inflates the customer layout with attachToRoot false, because the fragment manager adds the
 * returned view to the container itself.
 */
package vn.com.garromex.lenovo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.com.garromex.lenovo.R;

/**
 * Customer information page of CopyOfSellOutActivity's pager.
 */
public class SellOutCustomerFragment extends Fragment {

	public SellOutCustomerFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_customer, container, false);
	}
}
