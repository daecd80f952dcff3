/*
 * A Spinner subclass whose constructors each pass their arguments straight to the matching Spinner
 * constructor. It also declares an ArrayAdapter of Boolean values, created with resource id 0.
 */
package vn.com.welrinix.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class BooleanSpinner extends Spinner {

	public BooleanSpinner(Context context) {
		super(context);
	}

	public BooleanSpinner(Context context, int mode) {
		super(context, mode);
	}

	public BooleanSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BooleanSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BooleanSpinner(Context context, AttributeSet attrs, int defStyle,
			int mode) {
		super(context, attrs, defStyle, mode);
	}

	private void init() {
		
	}
	
	private class BooleanSpinnerAdapter extends ArrayAdapter<Boolean> {

		public BooleanSpinnerAdapter(Context context) {
			super(context, 0);
		}
		
		
		
	}
}
