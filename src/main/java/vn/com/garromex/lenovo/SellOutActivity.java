/*
 * Lists one shop's sell-out records and lets the user add, edit or lock them, with a single Status
 * value deciding what each button, tap and back press does. onCreate wires the views, init starts
 * the product and color loads, and onResume loads the shop's records. done tells the results apart
 * by task id and feeds the autocomplete, the color spinner or the list. reset turns Status into
 * the right-hand icon, the input panel's visibility and whether the inputs can be edited. The
 * right-hand button checks the form into SELLOUT, and on confirmation SaveRunnable asks the server
 * about the IMEI before inserting or updating the record.
 */
package vn.com.garromex.lenovo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

import vn.com.welrinix.library.core.HttpUtils;
import vn.com.welrinix.library.core.StringUtils;
import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.core.Helper;
import vn.com.garromex.lenovo.data.ProductController;
import vn.com.garromex.lenovo.data.SellOutController;
import vn.com.garromex.lenovo.entites.ColorInfo;
import vn.com.garromex.lenovo.entites.ProductInfo;
import vn.com.garromex.lenovo.entites.SellOutInfo;
import vn.com.garromex.lenovo.interfaces.ListViewItem;
import vn.com.garromex.lenovo.ui.AutoCompleteAdapter;
import vn.com.garromex.lenovo.ui.DDLColorAdapter;
import vn.com.garromex.lenovo.ui.YActivity;

public class SellOutActivity extends YActivity implements AdapterView.OnItemClickListener, View.OnFocusChangeListener, AdapterView.OnItemLongClickListener, IResultCallback, CompoundButton.OnCheckedChangeListener {

	/**
	 * None shows only the list with the form hidden, New has an editable form ready to save, Edit
	 * shows a picked record read-only, and Locked is the multi-select mode for locking rows.
	 */
	public enum ButtonStatus {
		New, Locked, Edit, None
	}

	private ListView lv;
	private EditText fullName, phone, address;
	private Spinner spinner;
	private EditText txtImei;
	private AutoCompleteTextView autoCompleteTextView;
	private List<SellOutInfo> data;
	/**
	 * Ids of the rows picked in lock mode, as boxed Longs, so removal must pass a Long rather than
	 * an int index.
	 */
	private final ArrayList<Long> CheckedList = new ArrayList<Long>();
	private AutoCompleteAdapter autoAdapter;
	DDLColorAdapter colorAdapter;
	private SellOutController controller;
	/**
	 * Shop code taken from the launching intent's "SHOPCODE" extra; it selects which records are
	 * loaded and is stamped on new ones.
	 */
	private String SHOPCODE = null;
	private ButtonStatus Status = ButtonStatus.None;
	/**
	 * Record being created or edited; null means the next save builds a fresh record.
	 */
	private SellOutInfo SELLOUT = null;
	private RadioButton rbnosell;
	private RadioButton rbsell;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellout);
		setLeftIcon(R.drawable.ic_action_back);
		setRightIcon(R.drawable.ic_action_new);
		setTitle(R.string.lable_sellout);

		SHOPCODE = getIntent().getStringExtra("SHOPCODE");
		controller = new SellOutController(new Handler());
		lv = findView(R.id.listView1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		fullName = findView(R.id.fullName);
		phone = findView(R.id.phone);
		address = findView(R.id.address);
		spinner = findView(R.id.spinner1);
		txtImei = findView(R.id.imei);
		txtImei.setOnFocusChangeListener(this);
		rbsell = findView(R.id.rbsell);
		rbsell.setChecked(true);
		rbsell.setOnCheckedChangeListener(this);

		rbnosell = findView(R.id.rbnosell);
		rbnosell.setChecked(false);
		rbnosell.setOnCheckedChangeListener(this);

		autoCompleteTextView = findView(R.id.autoCompleteTextView1);
		autoCompleteTextView.setThreshold(1);
		autoCompleteTextView.setOnFocusChangeListener(this);
		// All views are assigned by this point, so reset can enable or disable them; with Status
		// still None the form starts hidden.
		init();
		reset();
	}

	/**
	 * In Locked only the icon changes, so the panel and editability stay as they were when lock
	 * mode began.
	 */
	public void reset() {
		if (Status == ButtonStatus.None) {
			setRightIcon(R.drawable.ic_action_new);
			// Dropping the picked record here stops a later new entry from overwriting it.
			SELLOUT = null;
			hidePanelNew();
			viewMode(false);
		} else if (Status == ButtonStatus.New) {
			setRightIcon(R.drawable.ic_action_save);
			showPanelNew();
			viewMode(true);
		} else if (Status == ButtonStatus.Edit) {
			setRightIcon(R.drawable.ic_action_edit);
			showPanelNew();
			viewMode(false);
		} else if (Status == ButtonStatus.Locked) {
			setRightIcon(R.drawable.ic_action_locked);
		}
	}

	private void showPanelNew() {
		findView(R.id.input).setVisibility(View.VISIBLE);
	}

	private void hidePanelNew() {
		findView(R.id.input).setVisibility(View.GONE);
	}

	/**
	 * Back leaves lock mode and discards the selection, or leaves New mode; from None or Edit it
	 * closes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (Status == ButtonStatus.Locked) {
			CheckedList.clear();
			adapter.notifyDataSetChanged();
			Status = ButtonStatus.None;
			reset();
		} else if (Status == ButtonStatus.New) {
			Status = ButtonStatus.None;
			reset();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume; this result's task id matches neither rproduct nor rcolor, so
		// done puts it in the list.
		controller.getByShop(SHOPCODE, this);
	}

	@Override
	public void onLeftClick() {
		onBackPressed();
	}

	@Override
	public void onRightClick() {
		if (Status == ButtonStatus.Locked) {
			AlertDialog alert = new AlertDialog.Builder(this).setMessage("Bạn chắc chắn muốn khóa dữ liệu đang chọn?").setIcon(R.drawable.ic_launcher).create();
			alert.setButton("Khóa", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Each selected id is locked, then the list is reloaded so the rows show their
					// lock icons.
					for (long _id : CheckedList) {
						controller.setLock(_id, true);
					}

					CheckedList.clear();
					controller.getByShop(SHOPCODE, SellOutActivity.this);
					Status = ButtonStatus.None;
					reset();
					dialog.dismiss();
				}

			});
			alert.setButton2("Hủy", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			});
			alert.show();
		} else if (Status == ButtonStatus.Edit) {
			// Edit switches to New while keeping SELLOUT, so the next save updates that record
			// rather than adding one.
			if (SELLOUT != null) {
				viewMode(true);
				Status = ButtonStatus.New;
				reset();
			} else {
				Status = ButtonStatus.None;
				reset();
			}
		} else if (Status == ButtonStatus.New) {
			if (SELLOUT == null) {
				SELLOUT = new SellOutInfo();
				// Stored as an eight-digit year-month-day integer, while Time keeps the full
				// moment in milliseconds.
				SELLOUT.Date = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
				SELLOUT.IsLocked = false;
				SELLOUT.IsUploaded = false;
				SELLOUT.Time = System.currentTimeMillis();
				SELLOUT.ShopCode = SHOPCODE;
			}

			// One dialog serves both roles: each failed check shows it with OK, and a passing form
			// swaps in the confirm message and the save and cancel buttons.
			final AlertDialog alert = new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).create();
			alert.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			});

			// For a sale the customer name, a color with a positive id (the id 0 placeholder
			// fails) and a product picked from the autocomplete are required; the IMEI may be
			// blank, but if given it must pass Helper.checkIMEI and the "86" prefix test and must
			// not exist locally.
			if (!rbnosell.isChecked()) {
				final ListViewItem value = autoAdapter.getSelectedItem();
				final ColorInfo color = (ColorInfo) spinner.getSelectedItem();
				final CharSequence imei = txtImei.getText();

				if (StringUtils.IsNullOrWhiteSpace(fullName.getText().toString())) {
					alert.setMessage("Vui lòng nhập tên khách hàng");
					alert.show();
					return;
				}

				if (color == null || color.ColorId <= 0) {
					alert.setMessage("Vui lòng chọn màu sản phẩm");
					alert.show();
					return;
				}
				if (value == null) {
					alert.setMessage("Không tìm thấy sản phẩm");
					alert.show();
					return;
				}

				if (!StringUtils.IsNullOrWhiteSpace(imei)) {
					if (!Helper.checkIMEI(imei.toString())) {
						alert.setMessage("IMEI không hợp lệ.");
						alert.show();
						return;
					}
					if (!imei.toString().startsWith("86")) {
						alert.setMessage("IMEI không phải là dòng điện thoại Lenovo.");
						alert.show();
						return;
					}
				}

				// The local duplicate check also receives the current record's id.
				if (!StringUtils.IsNullOrWhiteSpace(imei) && existsIMEI(imei.toString())) {
					alert.setMessage("IMEI đã được bán.");
					alert.show();
					return;
				}

				SELLOUT.ProductCode = ((ProductInfo) value.getValue()).ProductCode;
				SELLOUT.ProductName = ((ProductInfo) value.getValue()).ProductName;
				// A blank IMEI is stored as an empty string, and SaveRunnable then skips the
				// server check.
				SELLOUT.IMEI = imei.toString();
				SELLOUT.NoSell = false;
				SELLOUT.ColorId = color.ColorId;
			} else {
				SELLOUT.ProductCode = null;
				SELLOUT.ProductName = null;
				SELLOUT.IMEI = null;
				SELLOUT.NoSell = true;
				SELLOUT.ColorId = 0;
			}

			SELLOUT.CustomerAddress = address.getText().toString();
			SELLOUT.CustomerName = fullName.getText().toString();
			SELLOUT.CustomerPhone = phone.getText().toString();
			SELLOUT.Quantity = 1;

			alert.setMessage("Bạn chắc chắn muốn lưu?");
			alert.setButton("Lưu", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Runs on a new thread because SaveRunnable does network I/O; the Handler is
					// created here on the UI thread, so work it posts runs back on that thread.
					new Thread(new SaveRunnable(new Handler(), SellOutActivity.this, SELLOUT.IMEI)).start();
					dialog.dismiss();
				}

			});
			alert.setButton2("Hủy", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			});
			alert.show();
		} else {
			if (Status == ButtonStatus.None) {
				// Checking sell clears and enables the form through onCheckedChanged when the
				// choice actually changes.
				rbnosell.setChecked(false);
				rbsell.setChecked(true);
				Status = ButtonStatus.New;
				reset();
			} else if (Status == ButtonStatus.New) {
				Status = ButtonStatus.None;
				reset();
			}

			super.onRightClick();
		}
	}

	private boolean existsIMEI(String imei) {
		// A blank IMEI is never treated as a duplicate.
		return StringUtils.IsNullOrWhiteSpace(imei) ? false : controller.existsIMEI(imei, SELLOUT._id);
	}

	/**
	 * Task ids returned by the async loads, which done compares to route each result.
	 */
	private long rproduct, rcolor, ritem;

	private void init() {
		rproduct = new ProductController(new Handler()).getAll(this);
		rcolor = new ProductController(new Handler()).syncAll(ColorInfo.class, this);
	}

	/**
	 * In lock mode a tap on an unlocked row toggles it in CheckedList and flips its icon in place;
	 * in None or New a tap loads an unlocked row into the form read-only and switches to Edit.
	 * Taps on locked rows do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		final SellOutInfo item = (SellOutInfo) parent.getItemAtPosition(position);

		if (Status == ButtonStatus.Locked) {
			boolean isChecked = CheckedList.contains(id);
			if (!item.IsLocked) {
				ImageView checked = YActivity.findView(v, R.id.checked);

				if (isChecked) {
					// Long.valueOf makes this call remove(Object); passing the bare long would not
					// match the boxed entries.
					CheckedList.remove(Long.valueOf(id));
					checked.setImageResource(R.drawable.ic_action_unchecked);
				} else {
					CheckedList.add(id);
					checked.setImageResource(R.drawable.ic_action_checked);
				}
			}
		} else if (Status == ButtonStatus.None || Status == ButtonStatus.New) {
			if (!item.IsLocked) {
				SELLOUT = item;
				// Setting the radios fires onCheckedChanged, which clears the fields, so the
				// record's values must be written after this.
				rbnosell.setChecked(SELLOUT.NoSell);
				rbsell.setChecked(!SELLOUT.NoSell);
				address.setText(SELLOUT.CustomerAddress);
				fullName.setText(SELLOUT.CustomerName);
				phone.setText(SELLOUT.CustomerPhone);
				txtImei.setText(SELLOUT.IMEI);
				autoCompleteTextView.setText(SELLOUT.ProductCode);
				colorAdapter.setSelection(SELLOUT.ColorId);
				Status = ButtonStatus.Edit;
				reset();
			}
		}

	}

	/**
	 * Enables or disables every input together.
	 */
	public void viewMode(boolean enable) {
		address.setEnabled(enable);
		fullName.setEnabled(enable);
		phone.setEnabled(enable);
		txtImei.setEnabled(enable);
		autoCompleteTextView.setEnabled(enable);
		spinner.setEnabled(enable);
		rbnosell.setEnabled(enable);
		rbsell.setEnabled(enable);
	}

	/**
	 * Products become autocomplete items keyed by ProductCode, with a null or empty list giving an
	 * empty adapter. Colors get a placeholder with id 0 at the front. Any other task id is taken
	 * as the shop's records and refreshes the list.
	 */
	@Override
	public void done(long taskid, List<?> result, boolean error) {
		if (taskid == rproduct) {
			List<ProductInfo> products = (List<ProductInfo>) result;
			ArrayList<ListViewItem> data = new ArrayList<ListViewItem>();
			if (products != null && products.size() != 0) {
				for (ProductInfo item : products) {
					data.add(new AutoCompleteAdapter.ListViewItem(item.ProductCode, item));
				}

			}
			autoAdapter = AutoCompleteAdapter.create(this, autoCompleteTextView, data);
		} else if (rcolor == taskid) {
			List<ColorInfo> colors = (List<ColorInfo>) result;
			if (colors == null) {
				colors = new ArrayList<ColorInfo>();
			}

			ColorInfo first = new ColorInfo();
			first.ColorId = 0;
			first.ColorName = "No Color";
			// Placing it at index 0 lets spinner.setSelection(0) mean "no color", which the save
			// check rejects.
			colors.add(0, first);

			colorAdapter = DDLColorAdapter.create(this, spinner, colors);

		} else {
			data = (List<SellOutInfo>) result;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each row shows the customer name and record time; its side icon is checked, unchecked or
	 * locked in lock mode, and otherwise an arrow or a lock.
	 */
	private final BaseAdapter adapter = new BaseAdapter() {
		final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SellOutInfo data = (SellOutInfo) getItem(position);
			View view = convertView;
			// A recycled row is reused, so every field below is set on each call to clear old
			// contents.
			if (view == null) {
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_shop, parent, false);
			}
			final TextView title = YActivity.findView(view, R.id.title);
			final TextView description = YActivity.findView(view, R.id.description);
			final ImageView icon = YActivity.findView(view, R.id.icon);
			final ImageView checked = YActivity.findView(view, R.id.checked);
			title.setText(data.CustomerName);
			description.setText(dateFormat.format(new Date(data.Time)));
			if (Status == ButtonStatus.Locked) {
				if (CheckedList.contains(data._id)) {
					checked.setImageResource(R.drawable.ic_action_checked);
				} else {
					if (data.IsLocked) {
						checked.setImageResource(R.drawable.ic_action_locked_black);
					} else {
						checked.setImageResource(R.drawable.ic_action_unchecked);
					}
				}
			} else {
				if (!data.IsLocked) {
					checked.setImageResource(R.drawable.ic_menu_right);
				} else {
					checked.setImageResource(R.drawable.ic_action_locked_black);
				}
			}
			return view;
		}

		@Override
		public long getItemId(int position) {
			// This id is the one the click handlers receive and CheckedList stores.
			return data == null ? 0 : data.get(position)._id;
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

	/**
	 * Leaving the product box without a matched item clears it and shows a toast, so only a listed
	 * product can stay in it.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == R.id.autoCompleteTextView1 && !hasFocus) {
			ListViewItem item = autoAdapter.getSelectedItem();
			if (item == null) {
				autoCompleteTextView.setText(null);
				Toast.makeText(this, "Không tìm thấy sản phẩm này", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * A long press in None starts lock mode, preselecting the row if it is unlocked; returning
	 * true consumes the press only when lock mode is active.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		final SellOutInfo item = (SellOutInfo) parent.getItemAtPosition(position);

		if (Status == ButtonStatus.None) {
			CheckedList.clear();
			if (!item.IsLocked) {
				CheckedList.add(id);
			}
			adapter.notifyDataSetChanged();
			Status = ButtonStatus.Locked;
			reset();
		}

		return Status == ButtonStatus.Locked;
	}

	// Asks the server, off the main thread, whether the IMEI was already sold, then saves the record locally
	// through the main thread's handler.
	private class SaveRunnable implements Runnable {
		/**
		 * Handler bound to the UI thread; every result is posted through it because views can only
		 * change there.
		 */
		final Handler handler;
		final Context context;
		String IMEI;

		private SaveRunnable(Handler handler, Context context, String IMEI) {
			super();
			this.handler = handler;
			this.context = context;
			this.IMEI = IMEI;
		}

		@Override
		public void run() {
			// The server is asked only for a non-blank IMEI; its reply loses one trailing newline
			// and is parsed as an int, where 1 means already sold. A blank IMEI leaves exist at 0
			// and saves at once.
			Map<String, String> paramaters = new HashMap<String, String>();
			paramaters.put("access_token", Helper.getAccessToken());
			paramaters.put("IMEI", IMEI);
			paramaters.put("FUNCTION", "CHECKIMEI");

			int exist = 0;
			try {
				if (!StringUtils.IsNullOrWhiteSpace(IMEI)) {
					String str = HttpUtils.post("http://sync.example:1001/DownloadData.ashx", paramaters);
					if (str.endsWith("\n")) {
						str = str.substring(0, str.length() - 1);
					}
					// A non-numeric reply throws here and ends in failed, so nothing is saved.
					exist = Integer.parseInt(str);
				}

				if (exist != 1) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							// An _id of zero or less means the record was never inserted; after
							// inserting, it is looked up again by the listed fields.
							if (SELLOUT._id <= 0) {
								controller.insert(SELLOUT);
								controller.getEntity(SELLOUT, "Date", "Time", "ShopCode", "CustomerAddress", "CustomerName", "CustomerPhone");
							} else {
								controller.update(SELLOUT);
							}
							controller.getByShop(SHOPCODE, SellOutActivity.this);
							// Clearing the form and SELLOUT lets the next save start a new record
							// while Status stays New.
							address.setText(null);
							fullName.setText(null);
							phone.setText(null);
							txtImei.setText(null);
							autoCompleteTextView.setText(null);
							spinner.setSelection(0);
							SELLOUT = null;

						}
					});
				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {
							AlertDialog alert = new AlertDialog.Builder(context).setIcon(R.drawable.ic_launcher).create();
							alert.setMessage("Sản phẩm đã được bán.");
							alert.setButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}

							});
							alert.show();
						}
					});
				}
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
				failed();
			} catch (IOException e1) {
				e1.printStackTrace();
				failed();
			} catch (Exception e) {
				e.printStackTrace();
				failed();
			}

		}

		// Tells the user that the check could not be made, so the record was not saved.
		private void failed() {
			handler.post(new Runnable() {

				@Override
				public void run() {
					Alert("Thông báo", "Không kiểm tra được IMEI, dữ liệu chưa được lưu. Vui lòng kiểm tra lại kết nối Internet");
				}
			});
		}

	}

	/**
	 * Keeps the two radios exclusive by hand. Sell clears and enables the form, while no-sell
	 * clears it, puts "NOSELL" as the customer name and disables input, leaving only the save
	 * button.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.rbsell && isChecked) {
			rbnosell.setChecked(false);
			address.setText(null);
			fullName.setText(null);
			phone.setText(null);
			txtImei.setText(null);
			autoCompleteTextView.setText(null);
			spinner.setSelection(0);
			viewMode(true);
		}

		if (buttonView.getId() == R.id.rbnosell && isChecked) {
			rbsell.setChecked(false);
			address.setText(null);
			fullName.setText("NOSELL");
			phone.setText(null);
			txtImei.setText(null);
			autoCompleteTextView.setText(null);
			spinner.setSelection(0);
			viewMode(false);
		}
	}
}
