/*
 * Wraps a single Android View in a chainable helper. Static from and find factories get the view
 * by inflating a layout, taking an activity's content frame or looking up an id, and instance find
 * methods look up descendants and return new wrappers. Setters act only when the wrapped view is
 * of a fitting widget type, otherwise do nothing, and return the same wrapper so calls chain.
 * Getters and As converters read text, numbers, checked state and tag, or return the view cast to
 * a widget type, or null when it does not match.
 */
package vn.com.welrinix.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;

import vn.com.welrinix.library.core.Helper;
import vn.com.welrinix.library.core.StringUtils;

public class YView {
	/**
	 * Not null for any wrapper made here, since every factory returns null instead of wrapping a
	 * missing view.
	 */
	private final View view;

	private YView(View view) {
		this.view = view;
	}

	protected View findViewById(int id) {
		return view.findViewById(id);
	}

	public YView find(int id) {
		View view = findViewById(id);
		return (view == null) ? null : new YView(view);
	}

	/**
	 * Falls back to this wrapper when the id is missing, so a chained call acts on the parent view
	 * instead of failing on null; the result doesn't show whether the child was found.
	 */
	public YView tryFind(int id) {
		
		YView v = find(id);
		return (v == null) ? this : v;
	}

	public YView find(String id) {
		int i = getIdByName(id);
		// getIdentifier gives 0 for an unknown name, and 0 counts as not found; e.g.
		// find("btn_ok") with no id of that name returns null.
		return (i == 0) ? null : find(i);
	}

	public YView tryFind(String id) {
		YView v = find(id);
		return (v == null) ? this : v;
	}

	public int getIdByName(String name) {
		return view.getResources().getIdentifier(name, "id", view.getContext().getPackageName());
	}

	/**
	 * Looks up a string resource by name, returning defValue when the name resolves to 0.
	 */
	public String getStringByName(String name, String defValue) {
		int i = view.getResources().getIdentifier(name, "string", view.getContext().getPackageName());
		if(i != 0){
			return view.getResources().getString(i);
		}
		return defValue;
	}
	
	public static YView find(View view, int id) {
		View v = view.findViewById(id);
		return (v == null) ? null : new YView(v);
	}

	public static YView find(Activity activity, int id) {
		View view = activity.findViewById(id);
		return (view == null) ? null : new YView(view);
	}
	
	/**
	 * android.R.id.content is the frame holding the activity's layout, so the wrapper covers the
	 * whole screen content.
	 */
	public static YView from(Activity activity){
		@SuppressWarnings("deprecation")
		View view = activity.findViewById(android.R.id.content);
		return (view == null) ? null : new YView(view);
	}
	
	public static YView from(View view) {
		
		return (view == null) ? null : new YView(view);
	}
	
	public static YView from(Context context, int resource, ViewGroup root){
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is false, so the inflated view takes layout params from root but is not
		// added to it; the overloads without root inflate with no parent.
		View view = inflater.inflate(resource, root, false);
		return (view == null) ? null : new YView(view);
	}
	
	public static YView from(LayoutInflater inflater, int resource, ViewGroup root){
		View view = inflater.inflate(resource, root, false);
		return (view == null) ? null : new YView(view);
	}
	
	public static YView from(LayoutInflater inflater, int resource){
		View view = inflater.inflate(resource, null, false);
		return (view != null) ? new YView(view) : null;
	}
	
	public static YView from(Context context, int resource){
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(resource, null, false);
		return (view != null) ? new YView(view) : null;
	}
	
	// Setter
	public YView setText(String value) {
		// Both branches call the same setText, so any TextView gets the value and other views
		// ignore it.
		if (view instanceof EditText) {
			((EditText) view).setText(value);
		} else if (view instanceof TextView) {
			((TextView) view).setText(value);
		}
		return this;
	}
	
	/**
	 * Chooses by runtime class. Integer, Long, Double and Float are shown as formatted text, or
	 * used as a drawable resource id on image views. Booleans become True or False, Dates are
	 * ignored, and anything else is turned into a string that is shown as text or parsed as a Uri
	 * for image views. A null value does nothing; e.g. setValue(5L) on a TextView goes through
	 * setText(Number).
	 */
	public YView setValue(Object value) {
		if(value != null){
			try{
				// value.getClass() is always a boxed class, so only the boxed checks can match;
				// other Number types such as Short or BigDecimal reach the toString branch.
				if(value.getClass().isAssignableFrom(Integer.TYPE)
						|| value.getClass().isAssignableFrom(Integer.class)
						|| value.getClass().isAssignableFrom(Long.TYPE)
						|| value.getClass().isAssignableFrom(Long.class)
						|| value.getClass().isAssignableFrom(Double.TYPE)
						|| value.getClass().isAssignableFrom(Double.class)
						|| value.getClass().isAssignableFrom(Float.TYPE)
						|| value.getClass().isAssignableFrom(Float.class)
						){
					Number p = (Number)value;
					if(!(view instanceof ImageView) && !(view instanceof ImageButton)){
						setText(p);
					}else{
						// Only the int part is used as the resource id; e.g. 2.7 becomes 2.
						setImage(p.intValue());
					}
				} else if(value.getClass().isAssignableFrom(Boolean.TYPE)
						|| value.getClass().isAssignableFrom(Boolean.class)){
					Boolean p = (Boolean)value;
					setText(p == null ? null : p ? "True" : "False");
				}else if(!value.getClass().isAssignableFrom(Date.class)){
					String p = value.toString();
					if((view instanceof ImageView) || (view instanceof ImageButton)){
						setImage(Uri.parse(p));
					}else{
						setText(p);
					}
				}
			}catch(Exception e){
				// Failures from conversion or from the setters are printed and swallowed, so
				// setValue still returns this.
				e.printStackTrace();
			}
		}
		return this;
	}

	public YView setHint(String value) {
		if (view instanceof EditText) {
			((EditText) view).setHint(value);
		} else if (view instanceof TextView) {
			((TextView) view).setHint(value);
		}
		return this;
	}

	public YView setText(Integer value) {
		String str = null;
		// Null clears the text; any other value goes through Helper.format.
		if(value != null){
			str = Helper.format(value);
		}
		if (view instanceof EditText) {
			((EditText) view).setText(str);
		} else if (view instanceof TextView) {
			((TextView) view).setText(str);
		}
		return this;
	}

	public YView setText(Number value) {
		String str = null;
		if(value != null){
			str = Helper.format(value);
		}
		if (view instanceof EditText) {
			((EditText) view).setText(str);
		} else if (view instanceof TextView) {
			((TextView) view).setText(str);
		}
		return this;
	}

	public YView setAdapter(BaseAdapter adapter) {
		// Only GridView, ListView and Spinner take the adapter; on any other view the call does
		// nothing.
		if (view instanceof GridView) {
			((GridView) view).setAdapter(adapter);
		} else if (view instanceof ListView) {
			((ListView) view).setAdapter(adapter);
		} else if (view instanceof Spinner) {
			((Spinner) view).setAdapter(adapter);
		}
		return this;
	}

	/**
	 * The intersection bound admits only adapters that are both ListAdapter and Filterable, which
	 * AutoCompleteTextView requires.
	 */
	public <T extends ListAdapter & Filterable> YView setAdapterFilter(T adapter) {		
		if (view instanceof AutoCompleteTextView) {
			((AutoCompleteTextView)view).setAdapter(adapter);
		}
		return this;
	}

	public YView setEnabled(boolean value) {
		view.setEnabled(value);
		return this;
	}

	public YView setVisibility(int value) {
		view.setVisibility(value);
		return this;
	}

	public void requestLayout() {
		view.requestLayout();
	}

	public YView addView(View child) {
		// Container operations here and below run only when the wrapped view is a ViewGroup; on
		// other views they do nothing and still return this.
		if (view instanceof ViewGroup) {
			((ViewGroup) view).addView(child);
		}
		return this;
	}

	public YView addView(View child, int index) {
		if (view instanceof ViewGroup) {
			((ViewGroup) view).addView(child, index);
		}
		return this;
	}

	public YView addView(View child, ViewGroup.LayoutParams params) {
		if (view instanceof ViewGroup) {
			((ViewGroup) view).addView(child, params);
		}
		return this;
	}

	public YView removeAllViews() {
		if (view instanceof ViewGroup) {
			((ViewGroup) view).removeAllViews();
		}
		return this;
	}

	public YView removeViewAt(int index) {
		if (view instanceof ViewGroup) {
			((ViewGroup) view).removeViewAt(index);
		}
		return this;
	}

	public YView removeView(View child) {
		if (view instanceof ViewGroup) {
			((ViewGroup) view).removeView(child);
		}
		return this;
	}

	public YView setTag(Object value) {
		view.setTag(value);
		return this;
	}

	public YView setBackgroundColor(int color) {
		view.setBackgroundColor(color);
		return this;
	}

	public YView setBackgroundDrawable(Drawable d) {
		view.setBackgroundDrawable(d);
		return this;
	}

	public YView setBackgroundResource(int resid) {
		view.setBackgroundResource(resid);
		return this;
	}

	public YView setImage(Bitmap value) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(value);
		}
		if (view instanceof ImageButton) {
			((ImageButton) view).setImageBitmap(value);
		}
		return this;
	}

	public YView setImage(Drawable value) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(value);
		}
		if (view instanceof ImageButton) {
			((ImageButton) view).setImageDrawable(value);
		}
		return this;
	}

	public YView setImage(int value) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(value);
		}
		if (view instanceof ImageButton) {
			((ImageButton) view).setImageResource(value);
		}
		return this;
	}

	/**
	 * setValue sends non-numeric values here after Uri.parse when the view is an image view.
	 */
	public YView setImage(Uri value) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageURI(value);
		}
		if (view instanceof ImageButton) {
			((ImageButton) view).setImageURI(value);
		}
		return this;
	}
	
	public YView setChecked(boolean value) {
		if (view instanceof CheckBox) {
			((CheckBox)view).setChecked(value);
		}
		if (view instanceof RadioButton) {
			((RadioButton)view).setChecked(value);
		}
		return this;
	}
	
	/**
	 * Gives false for any view that is neither CheckBox nor RadioButton, so an unchecked box and
	 * another view type look the same.
	 */
	public boolean isChecked() {
		if (view instanceof CheckBox) {
			return ((CheckBox)view).isChecked();
		}
		if (view instanceof RadioButton) {
			return ((RadioButton)view).isChecked();
		}
		return false;
	}
	
	public YView show() {
		view.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * GONE rather than INVISIBLE, so the view also gives up its layout space.
	 */
	public YView hide() {
		view.setVisibility(View.GONE);
		return this;
	}
	
	// Listener
	public YView setOnClickListener(View.OnClickListener listener) {
		view.setOnClickListener(listener);
		return this;
	}

	public YView setOnLongClickListener(View.OnLongClickListener listener) {
		view.setOnLongClickListener(listener);
		return this;
	}

	public YView setOnFocusChangeListener(View.OnFocusChangeListener listener) {
		view.setOnFocusChangeListener(listener);
		return this;
	}

	public YView setOnKeyListener(View.OnKeyListener listener) {
		view.setOnKeyListener(listener);
		return this;
	}

	/**
	 * The listener is final because the Spinner branch captures it in an anonymous class.
	 */
	public YView setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		if (view instanceof GridView) {
			((GridView) view).setOnItemClickListener(listener);
		} else if (view instanceof ListView) {
			((ListView) view).setOnItemClickListener(listener);
			Log.i("setOnItemClickListener", String.valueOf(listener));
		} else if (view instanceof Spinner) {
			// A spinner takes no item click listener; the item picked reaches it as a selection.
			((Spinner) view).setOnItemSelectedListener(listener == null ? null : new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					// Each selection the Spinner reports is passed on as an item click with the
					// same parent, view, position and id.
					listener.onItemClick(parent, v, position, id);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		return this;
	}

	public YView setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		if (view instanceof GridView) {
			((GridView) view).setOnItemLongClickListener(listener);
		} else if (view instanceof ListView) {
			((ListView) view).setOnItemLongClickListener(listener);
		} else if (view instanceof Spinner) {
			((Spinner) view).setOnItemLongClickListener(listener);
		}
		return this;
	}

	public YView setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		if (view instanceof GridView) {
			((GridView) view).setOnItemSelectedListener(listener);
		} else if (view instanceof ListView) {
			((ListView) view).setOnItemSelectedListener(listener);
		} else if (view instanceof Spinner) {
			((Spinner) view).setOnItemSelectedListener(listener);
		}
		return this;
	}

	public YView setOnScrollListener(AbsListView.OnScrollListener listener) {
		if (view instanceof GridView) {
			((GridView) view).setOnScrollListener(listener);
		} else if (view instanceof ListView) {
			((ListView) view).setOnScrollListener(listener);
		}
		return this;
	}
	
	public YView setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		if (view instanceof CheckBox) {
			((CheckBox)view).setOnCheckedChangeListener(listener);
		}
		if (view instanceof RadioButton) {
			((RadioButton)view).setOnCheckedChangeListener(listener);
		}
		return this;
	}
	
	/**
	 * Each call adds another watcher, so the same watcher object must be passed to
	 * removeTextChangedListener to detach it.
	 */
	public YView addTextChangedListener(TextWatcher watcher) {
		if (view instanceof EditText) {
			((EditText)view).addTextChangedListener(watcher);
		}
		return this;
	}
	
	public YView removeTextChangedListener(TextWatcher watcher) {
		if (view instanceof EditText) {
			((EditText)view).removeTextChangedListener(watcher);
		}
		return this;
	}

	// Converter
	public ImageView AsImageView() {
		// Each converter returns null rather than throwing when the view is another type.
		return (view instanceof ImageView) ? (ImageView) view : null;
	}

	public ImageButton AsImageButton() {
		return (view instanceof ImageButton) ? (ImageButton) view : null;
	}

	public Button AsButton() {
		return (view instanceof Button) ? (Button) view : null;
	}

	public GridView AsGridView() {
		return (view instanceof GridView) ? (GridView) view : null;
	}

	public ListView AsListView() {
		return (view instanceof ListView) ? (ListView) view : null;
	}

	public Spinner AsSpinner() {
		return (view instanceof Spinner) ? (Spinner) view : null;
	}

	public EditText AsEditText() {
		return (view instanceof EditText) ? (EditText) view : null;
	}

	public TextView AsTextView() {
		return (view instanceof TextView) ? (TextView) view : null;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T AsView() {
		return (T) view;
	}

	public View getView() {
		return view;
	}

	// Getter
	public String getText(){
		// Any TextView subclass, EditText, RadioButton and CheckBox included, is read by one of
		// the first two branches; other views give null.
		if (view instanceof EditText) {
            return ((EditText) view).getText().toString();
        } else if (view instanceof TextView) {
        	return ((TextView) view).getText().toString();
        }else if (view instanceof RadioButton) {
        	return ((RadioButton) view).getText().toString();
        }else if (view instanceof CheckBox) {
        	return ((CheckBox) view).getText().toString();
        }
		return null;
	}
	
	public Integer getAsInteger() throws ParseException {
		String str = null;
		if (view instanceof EditText) {
			str = ((EditText) view).getText().toString();
		} else if (view instanceof TextView) {
			str = ((TextView) view).getText().toString();
		}
		
		// Blank text and non-text views give null rather than an error; otherwise
		// Helper.parseInteger decides and may throw ParseException.
		return StringUtils.IsNullOrWhiteSpace(str) ? null : Helper.parseInteger(str);
	}

	public Number getAsNumber() throws ParseException {
		String str = null;
		if (view instanceof EditText) {
			str = ((EditText) view).getText().toString();
		} else if (view instanceof TextView) {
			str = ((TextView) view).getText().toString();
		}

		// Same rule as getAsInteger, parsed through Helper.parseNumber.
		return StringUtils.IsNullOrWhiteSpace(str) ? null : Helper.parseNumber(str);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getTag(){
		// The caller picks T, and a mismatch fails with ClassCastException at the call site; e.g.
		// a row built by YAdapter holds its EntityInfo item.
		return (T)view.getTag();
	}
	
}
