/*
 * Base activity that replaces the action bar with a custom layout holding a title, a subtitle and
 * two clickable side buttons, and shows a once-per-second clock in the subtitle. onCreate checks
 * whether the add-ons are installed; if they are not, it shows a blocking dialog that opens the
 * store page and finishes. onResume sends a logged-out user to the login screen, then restarts the
 * clock thread, which onPause and onDestroy stop. Subclasses must call setContentView before using
 * the title, subtitle or button helpers, because those look up views inside the custom bar.
 * Subclasses override onLeftClick and onRightClick to handle the two buttons.
 */
package vn.com.garromex.lenovo.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import vn.com.welrinix.library.YFragmentActivity;
import vn.com.welrinix.library.core.StringUtils;
import vn.com.garromex.lenovo.LoginActivity;
import vn.com.garromex.lenovo.R;
import vn.com.garromex.lenovo.core.Addons;
import vn.com.garromex.lenovo.core.Helper;
import vn.com.garromex.lenovo.core.Preferences;

public class YActivity extends YFragmentActivity implements View.OnClickListener {
	@SuppressLint("SimpleDateFormat")
	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	/**
	 * The clock thread in use; the loop in time compares itself against this field, so a thread
	 * that has been replaced exits at its next check.
	 */
	private Thread thread;
	private AlertDialog alert;
	private boolean isTimeRuning = false;
	/**
	 * Each pass sleeps about one second, then posts the current time to the UI thread, because
	 * views may only be changed there; the loop ends once isTimeRuning is cleared or thread refers
	 * to another Thread.
	 */
	private Runnable time = new Runnable() {
		@Override
		public void run() {
			while (isTimeRuning && thread == Thread.currentThread()) {
				try {
					// An interrupt is ignored here; only the loop condition decides when to stop.
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				// ui thread to change the display
				YActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setSubtitle(dateFormat.format(new Date(System.currentTimeMillis())));
					}
				});
}
}
};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the else branch creates a Thread, and it is not started; startTimer in onResume
		// replaces it.
		if (!Addons.existsAddons()) {
			alert = new AlertDialog.Builder(this).create();
			alert.setIcon(R.drawable.ic_launcher);
			// The dialog cannot be cancelled, so its only exit is the install button, which also
			// finishes this activity.
			alert.setCancelable(false);
			alert.setTitle("Th\u00f4ng b\u00e1o");
			alert.setMessage("B\u1ea1n ch\u01b0a c\u00e0i \u0111\u1eb7t Spiral Add-ons.");
			alert.setButton("C\u00e0i \u0111\u1eb7t Spiral Add-ons", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=vn.com.garromex.add_ons"));
					startActivity(intent);
					finish();
				}
			});
			alert.show();
		} else {
			thread = new Thread(time);
		}
}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
}
	private void stopTimer() {
		try {
			// The flag is cleared first so the loop ends after its current sleep; any exception is
			// ignored, so this can run from both onPause and onDestroy.
			isTimeRuning = false;
			if (thread.isAlive())
				thread.stop();
		} catch (Exception e) {
}
}
	private void startTimer() {
		// A new Thread is made each time, because a Thread object cannot be started twice.
		stopTimer();
		try {
			isTimeRuning = true;
			thread = new Thread(time);
			thread.start();
		} catch (Exception e) {
}
}
	@Override
	protected void onPause() {
		super.onPause();
		stopTimer();
}
	@Override
	protected void onResume() {
		super.onResume();
		// The login check runs on every resume, not only on creation, so coming back to any
		// subclass after logout redirects to the login screen.
		if (!Helper.isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
		// This still runs after finish(); the later onPause and onDestroy stop the thread again.
		startTimer();
	}
	protected String getEmployeeCode() {
		return Preferences.getString("EmployeeCode");
}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.window_title, null);
		ActionBar actionBar = getActionBar();
		// The default title is read before it is hidden, so it can be copied into the custom title
		// view.
		CharSequence strTitle = actionBar.getTitle();
		// show custom layout
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(actionBarLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayShowCustomEnabled(true);
		setTitle(strTitle);
		// register button click event
		View action_menu = findView(R.id.action_menu);
		action_menu.setOnClickListener(this);
		View action_user = findView(R.id.action_user);
		action_user.setOnClickListener(this);
	}

	public void setSubtitle(CharSequence subtitle) {
		// Null or blank text hides the subtitle row; any exception, such as from a missing view,
		// is ignored.
		try {
			TextView subTitle = findView(R.id.subTitle);
			subTitle.setText(subtitle);
			if (StringUtils.IsNullOrWhiteSpace(subtitle))
				subTitle.setVisibility(View.GONE);
			else
				subTitle.setVisibility(View.VISIBLE);
		} catch (Exception ignored) {
	}
}

	public void setLeftEnabled(boolean enabled) {
		View view = findView(R.id.action_menu);
		view.setEnabled(enabled);
	}

	public void setRightEnabled(boolean enabled) {
		View view = findView(R.id.action_user);
		view.setEnabled(enabled);
	}

	public void setLeftIcon(int icon) {
		ImageView view = findView(R.id.icon_menu);
		view.setImageResource(icon);
	}

	public void setRightIcon(int icon) {
		ImageView view = findView(R.id.icon_user);
		view.setImageResource(icon);
	}

	@Override
	public void setTitle(CharSequence strTitle) {
		// Looks only inside the custom bar view; a blank title falls back to the project_name
		// string.
		TextView title = findView(getActionBar().getCustomView(), R.id.title);
		title.setText(StringUtils.IsNullOrWhiteSpace(strTitle) ? getString(R.string.project_name) : strTitle);
	}

	@Override
	public void onClick(View v) {
		// Views with any other id are ignored.
		if (v.getId() == R.id.action_menu) {
			onLeftClick();
		} else if (v.getId() == R.id.action_user) {
			onRightClick();
		}
	}

	/**
	 * Empty by default; subclasses override it to react to the button.
	 */
	public void onLeftClick() {
	}

	public void onRightClick() {
	}

	public void Alert(String Title, String Message) {
		// Overwrites the shared alert field, so it refers only to the most recent dialog.
		alert = new AlertDialog.Builder(this).create();
		alert.setIcon(R.drawable.ic_launcher);
		alert.setCancelable(false);
		alert.setTitle(Title);
		alert.setMessage(Message);
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}
	public void Confirm(String Title, String Message, DialogInterface.OnClickListener okButton) {
		alert = new AlertDialog.Builder(this).create();
		alert.setIcon(R.drawable.ic_launcher);
		alert.setCancelable(false);
		alert.setTitle(Title);
		alert.setMessage(Message);
		// YES runs the caller's listener, and NO only dismisses the dialog.
		alert.setButton("YES", okButton);
		alert.setButton2("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();
	}
}
