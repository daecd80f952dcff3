/*
 * Shows sell-out pages in a swipeable pager laid over the activity's layout, here with a single
 * customer page. PagerAdapter keeps an ordered list of page descriptors and builds each fragment
 * from its class name and arguments when the pager asks for that position.
 */
package vn.com.garromex.lenovo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.ArrayList;

import vn.com.garromex.lenovo.fragments.SellOutCustomerFragment;
import vn.com.garromex.lenovo.ui.YActivity;

public class CopyOfSellOutActivity extends YActivity {

	PagerAdapter adapter;
	ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sellout);
		setRightIcon(R.drawable.ic_action_save);

		// The layout holds no pager, so the screen adds its own over the content.
		pager = new ViewPager(this);
		// FragmentPagerAdapter tags the fragments it adds with the container's id, so the pager
		// needs an id before the adapter is attached.
		pager.setId(R.id.content_frame);
		addContentView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		adapter = new PagerAdapter(this, pager);

		// The activity's saved state bundle becomes the page's fragment arguments; on first launch
		// it is null.
		adapter.AddPage(SellOutCustomerFragment.class, "Customer Infomation", savedInstanceState);

	}

	private static class PagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

		private final Context context;
		/**
		 * Page descriptors in display order; a page's index here is its pager position.
		 */
		private final ArrayList<PageInfo> mPages = new ArrayList<PageInfo>();

		final static class PageInfo {

			private final Class<? extends Fragment> clss;
			private final Bundle args;
			private final String Title;

			PageInfo(Class<? extends Fragment> clss, String _Title, Bundle _args) {
				this.Title = _Title;
				this.args = _args;
				this.clss = clss;
			}
		}

		public PagerAdapter(FragmentActivity activity, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			this.context = activity;

			// The constructor attaches the adapter to the pager and registers it as the page
			// listener, so creating the adapter is enough to wire up the pager.
			pager.setAdapter(this);
			pager.setOnPageChangeListener(this);
		}

		public void AddPage(Class<? extends Fragment> clss, String _Title, Bundle _args) {
			PageInfo info = new PageInfo(clss, _Title, _args);
			mPages.add(info);
			// Tells the pager that the page count changed, so the new page becomes reachable.
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position) {
			PageInfo info = mPages.get(position);
			// Fragment.instantiate creates the fragment by class name and sets the stored bundle
			// as its arguments.
			return Fragment.instantiate(context, info.clss.getName(), info.args);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mPages.get(position).Title;
		}

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public void onPageScrollStateChanged(int position) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {}

	}
}
