/*
 * Hosts the main screen with a side drawer menu and a content frame. onCreate fills the
 * MenuAdapter with entries keyed by id, shows MainFragment and starts NotifyService if it isn't
 * running. selectItem dispatches on the id: ids 1, 2 and 3 launch separate activities, UPLOAD and
 * DOWNLOAD swap fragments, LOGOUT clears preferences and returns to LoginActivity, and any other
 * id shows MainFragment. The last choice is kept in Active, so Back first returns to the home
 * entry and only then drops the session keys and leaves. isOpen tracks the drawer state for the
 * left icon's toggle.
 */
package vn.com.garromex.lenovo;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import vn.com.garromex.lenovo.core.Helper;
import vn.com.garromex.lenovo.fragments.DownloadFragment;
import vn.com.garromex.lenovo.fragments.MainFragment;
import vn.com.garromex.lenovo.fragments.UploadFragment;
import vn.com.garromex.lenovo.services.NotifyService;
import vn.com.garromex.lenovo.ui.MenuAdapter;
import vn.com.garromex.lenovo.ui.YActivity;
import vn.com.garromex.lenovo.ui.YApplication;

public class MainActivity extends YActivity {
	private NotificationManager mgr;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence title;

	private FragmentManager fragmentManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		fragmentManager = getFragmentManager();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// Adapter items are added below; drawer clicks report each item's id to selectItem.
		adapter = new MenuAdapter(this, mDrawerList);

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// The drawer callbacks keep isOpen in step with swipes and switch the title between "MENU"
		// and the last selected item's title.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_user, R.string.drawer_open,
				R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View view) {
				isOpen = false;
				MainActivity.this.setTitle(title);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				isOpen = true;
				MainActivity.this.setTitle("MENU");
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// HOME is added first, so it sits at position 0, which onBackPressed passes to selectItem.
		adapter.add(MenuAdapter.HOME, getString(R.string.action_home),
				R.drawable.ic_action_home);
		// Ids 1, 2 and 3 are the entries that selectItem opens as separate activities.
		adapter.add(3, getString(R.string.lable_notify),
				R.drawable.ic_action_notifyicon);
		// The working-plan entry is left out when Helper.isPc() is true.
		if (!Helper.isPc())
			adapter.add(2, getString(R.string.lable_wokingplan),
					R.drawable.ic_action_wokingplan);

		adapter.add(1, getString(R.string.lable_reportselloutbymonthly),
				R.drawable.ic_action_money);

		adapter.add(MenuAdapter.DOWNLOAD, getString(R.string.action_download),
				R.drawable.ic_action_download);
		adapter.add(MenuAdapter.UPLOAD, getString(R.string.action_upload),
				R.drawable.ic_action_upload);

		adapter.add(MenuAdapter.LOGOUT, getString(R.string.action_logout),
				R.drawable.ic_action_logout);

		// Initial content before any menu selection.
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, new MainFragment()).commit();

		// Starts the notification service only when it is not already running.
		if (!vn.com.welrinix.library.core.Helper.isMyServiceRunning(
				getApplicationContext(), NotifyService.class))
			startService(new Intent(getApplicationContext(),
					NotifyService.class));
		// Clears notification id 100 each time this screen is created.
		mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mgr.cancel(100);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after state restore so the toggle icon matches whether the drawer is open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			selectItem(id, position);
		}
	}

	/**
	 * Flipped by onLeftClick and set by the drawer callbacks.
	 */
	boolean isOpen = false;
	/**
	 * Null until the first menu selection, so Back before any selection takes the sign-out branch.
	 */
	private HistoryItem Active;

	@Override
	public void onLeftClick() {
		super.onLeftClick();
		// The left icon toggles the drawer based on the tracked state, not by querying the layout.
		isOpen = !isOpen;
		if (isOpen)
			mDrawerLayout.openDrawer(mDrawerList);
		else
			mDrawerLayout.closeDrawer(mDrawerList);
	}

	@Override
	public void onRightClick() {

		// The right icon opens the current employee's details.
		Intent intent = new Intent(this, EmployeeInfomationActivity.class);
		intent.putExtra("EMPLOYEECODE", getEmployeeCode());
		startActivity(intent);
		super.onRightClick();
	}

	@Override
	public void onBackPressed() {
		// From any entry other than HOME, Back returns to HOME at position 0 instead of leaving.
		if (Active != null && Active.Id != MenuAdapter.HOME)
			selectItem(MenuAdapter.HOME, 0);
		else {
			// Removes only these four keys from the store named Helper.KEY before closing the
			// activity.
			SharedPreferences settings = YApplication.getContext()
					.getSharedPreferences(Helper.KEY, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("EmployeeCode");
			editor.remove("access_token");
			editor.remove("Levels");
			editor.remove("Position");
			editor.commit();
			super.onBackPressed();
		}
	}

	/**
	 * Records the selection in Active, then either launches an activity or replaces the content
	 * fragment. In both cases the item is checked, the title is updated and the drawer is closed.
	 */
	private void selectItem(long id, int position) {
		Active = new HistoryItem(id, position);
		Fragment fragment = null;
		// These ids open another activity and leave the content fragment unchanged.
		if (id == 1 || id == 2 || id == 3) {
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			setTitle(title = adapter.getTitle(position));
			mDrawerLayout.closeDrawer(mDrawerList);
			if (id == 1) {
				Intent intent = new Intent(getApplicationContext(),
						ReportSellutByMonthActivity.class);
				startActivity(intent);
			} else if (id == 2) {
				Intent intent = new Intent(getApplicationContext(),
						WorkingPlanActivity.class);
				startActivity(intent);
			} else if (id == 3) {
				Intent intent = new Intent(getApplicationContext(),
						MessengerActivity.class);
				startActivity(intent);
			}
		} else {
			if (id == MenuAdapter.UPLOAD) {
				fragment = new UploadFragment();
				Bundle args = new Bundle();
				fragment.setArguments(args);
			} else if (id == MenuAdapter.DOWNLOAD) {
				fragment = new DownloadFragment();
				Bundle args = new Bundle();
				fragment.setArguments(args);
			} else if (id == MenuAdapter.LOGOUT) {
				// Logout clears every key in the store, stops the notification service and opens
				// the login screen with the task cleared.
				SharedPreferences settings = YApplication.getContext()
						.getSharedPreferences(Helper.KEY, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.clear();
				editor.commit();
				stopService(new Intent(getApplicationContext(),
						NotifyService.class));
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else {
				fragment = new MainFragment();
				Bundle args = new Bundle();
				fragment.setArguments(args);
			}
			// update the main content by replacing fragments
			if (fragment != null)
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment).commit();
			// update selected item and title, then close the drawer
			mDrawerList.setItemChecked(position, true);
			// Shared by every fragment branch; the stored title is restored when the drawer
			// closes.
			mDrawerList.setSelection(position);
			setTitle(title = adapter.getTitle(position));
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	private MenuAdapter adapter;

	/**
	 * The menu id and list position of the last selection.
	 */
	public class HistoryItem {
		public long Id;
		public int Position;

		public HistoryItem() {
		}

		public HistoryItem(long id, int position) {
			Id = id;
			Position = position;
		}
	}
}
