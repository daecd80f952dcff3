/*
 * Logs an employee in. A click checks that both fields are filled, shows a spinner and starts a
 * worker thread. The worker posts the credentials, app version and device IMEI as a form, then
 * parses the JSON reply into EmployeeInfo. Only when the reply carries a non-blank employee code
 * and access token are they saved to Preferences, along with level and position. The worker then
 * posts Start to the UI handler, which either opens MainActivity or re-enables the button and
 * shows a failure alert.
 */
package vn.com.garromex.lenovo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import vn.com.welrinix.library.core.Helper;
import vn.com.welrinix.library.core.HttpUtils;
import vn.com.welrinix.library.core.StringUtils;
import vn.com.garromex.lenovo.core.Preferences;
import vn.com.garromex.lenovo.data.YDataContext;
import vn.com.garromex.lenovo.entites.EmployeeInfo;
import vn.com.garromex.lenovo.ui.YApplication;

public class LoginActivity extends Activity implements View.OnClickListener,
		Runnable {

	private final Handler handler = new Handler();
	private Button action_login;
	private ProgressDialog progress;
	private AlertDialog alert;
	private EditText username;
	private EditText password;

	/**
	 * Set by the worker thread and read by Start on the handler's thread.
	 */
	private boolean isLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		username = (EditText) this.findViewById(R.id.txtUsername);
		password = (EditText) this.findViewById(R.id.txtPassword);

		progress = new ProgressDialog(this);
		progress.setCancelable(false);
		progress.setMessage("Vui lòng chờ ...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		action_login = (Button) this.findViewById(R.id.action_login);
		action_login.setOnClickListener(this);

		// Created but never started here, so the isAlive check in onClick works on the first
		// click.
		thread = new Thread(this);
		handler.removeCallbacks(Start);
		alert = new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher)
				.create();
		alert.setButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Snapshots of the input fields, taken on the UI thread before the worker starts; starting the
	 * thread makes them visible to run.
	 */
	private String __Username;
	private String __Password;
	private Thread thread;

	@Override
	public void onClick(View v) {
		__Username = username.getText().toString();
		__Password = password.getText().toString();

		if (StringUtils.IsNullOrWhiteSpace(__Username)
				|| StringUtils.IsNullOrWhiteSpace(__Password)) {
			alert.setMessage("Vui lòng nhập đẩy đủ "
					+ getString(R.string.lable_username) + " và "
					+ getString(R.string.lable_password));
			alert.show();
		} else {
			// The button stays disabled until Start re-enables it after a failed login.
			action_login.setEnabled(false);
			progress.show();
			handler.removeCallbacks(Start);
			if (thread.isAlive()) {
				thread.stop();
			}
			thread = new Thread(this);

			thread.start();
		}
	}

	@Override
	public void run() {
		// Reset on each attempt so an earlier success cannot carry over.
		isLogin = false;
		try {
			URL url = new URL("http://app-server.example:1001/login.ashx");
			// If the server can't be reached, no request is sent and isLogin stays false.
			if (HttpUtils.canConnect(url)) {
				Map<String, String> paramaters = new HashMap<String, String>();
				paramaters.put("username", __Username);
				paramaters.put("password", __Password);

				paramaters.put(
						"version",
						String.valueOf(YDataContext.getVersion(
								YApplication.getContext(), 7)));

				paramaters.put("imei",
						Helper.getIMEI(YApplication.getContext()));
				String html = HttpUtils.post("http://app-server.example:1001/login.ashx",
						paramaters);

				// A malformed reply throws here and is treated as a failed login by the catch
				// below.
				JSONObject data = new JSONObject(html);

				EmployeeInfo info = new EmployeeInfo();
				info.bindFrom(data);
				// Both values must be non-blank; otherwise nothing is stored and the login counts
				// as failed.
				if (!StringUtils.IsNullOrWhiteSpace(info.EmployeeCode)
						&& !StringUtils.IsNullOrWhiteSpace(info.access_token)) {
					Preferences.put("LOGIN", info.EmployeeCode);
					Preferences.put("EmployeeCode", info.EmployeeCode);
					Preferences.put("access_token", info.access_token);
					Preferences.put("Levels", info.Levels);
					Preferences.put("Position", info.Position);
					isLogin = true;
				}
			}
		} catch (Exception ex) {
			isLogin = false;
		}
		// Posted on every path, success or failure, so the progress dialog is always dismissed.
		handler.post(Start);
	}

	/**
	 * Runs on the thread that owns handler, the one that built the activity. It waits one second,
	 * then acts on isLogin.
	 */
	private final Runnable Start = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			progress.dismiss();
			if (isLogin) {
				// Finishing first keeps the login screen off the back stack once MainActivity
				// opens.
				finish();
				Intent intent = new Intent(YApplication.getContext(),
						MainActivity.class);
				startActivity(intent);
			} else {
				action_login.setEnabled(true);
				alert.setMessage("Đăng nhập không thành công.");
				alert.show();
			}
		}
	};

}
