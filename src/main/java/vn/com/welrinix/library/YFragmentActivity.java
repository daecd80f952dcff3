/*
 * findView casts findViewById's result to the type the caller assigns it to, so a wrong target
 * type throws ClassCastException at the call site.
 */
package vn.com.welrinix.library;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base activity with typed view look-ups.
 */
public class YFragmentActivity extends FragmentActivity {

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(View root, int id) {
		return (T) root.findViewById(id);
	}

	public YView find(int id) {
		return YView.find(this, id);
	}
}
