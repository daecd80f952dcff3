/*
 * Edits one out-of-stock report as a list of products, each with a display count and an in-stock
 * count. On create it uses the report passed in "OUTOFSTOCK". Otherwise it looks up the shop's
 * unlocked report, or creates a report plus one empty item row per product. Text watchers write
 * each edit into the in-memory `data` items. An unlocked report has its items written back on
 * destroy as a draft. Confirming save writes the items, locks the report, restamps it and
 * finishes, after which its fields show disabled.
 */
package vn.com.garromex.lenovo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import vn.com.welrinix.library.core.StringUtils;
import vn.com.garromex.lenovo.core.Helper;
import vn.com.garromex.lenovo.data.OutOfStockController;
import vn.com.garromex.lenovo.entites.OutOfStockResultInfo;
import vn.com.garromex.lenovo.entites.OutOfStockResultItem;
import vn.com.garromex.lenovo.entites.OutOfStockResultItemInfo;
import vn.com.garromex.lenovo.entites.ProductInfo;
import vn.com.garromex.lenovo.ui.YActivity;

public class OutOfStockEditorActivity extends YActivity {

	private ListView lv;
	private CompetitorEditorAdapter adapter;
	private OutOfStockController controller;
	/**
	 * These items are mutated in place by the watchers and are the only source used when writing
	 * back.
	 */
	private List<OutOfStockResultItem> data;
	/**
	 * `IsLocked` on this report decides both whether the inputs are enabled and whether any write
	 * happens.
	 */
	private OutOfStockResultInfo OUTOFSTOCK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_competitereditor);
		setLeftIcon(R.drawable.ic_action_back);
		setRightIcon(R.drawable.ic_action_save);
		setTitle("Báo cáo thiếu hàng");

		controller = new OutOfStockController(new Handler());

		OUTOFSTOCK = (OutOfStockResultInfo) getIntent().getSerializableExtra("OUTOFSTOCK");

		String ShopCode = getIntent().getStringExtra("SHOPCODE");

		if (OUTOFSTOCK == null) {
			OUTOFSTOCK = new OutOfStockResultInfo();
			OUTOFSTOCK.ShopCode = ShopCode;
			OUTOFSTOCK.IsLocked = false;
			// `ShopCode` and `IsLocked` are set on the template first because they are the fields
			// named in this lookup.
			final OutOfStockResultInfo where = controller.getEntity(OUTOFSTOCK, "ShopCode", "IsLocked");
			if (where != null){
				OUTOFSTOCK = where;
			}else {

				final List<ProductInfo> products = controller.Products();
				// With no products there is nothing to report, so the activity closes before
				// inserting anything.
				if (products == null || products.size() == 0) {
					finish();
					return;
				}
				// The date is stored as an eight-digit integer in year, month, day order.
				OUTOFSTOCK.Date = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
				OUTOFSTOCK.IsUploaded = false;
				OUTOFSTOCK.Time = System.currentTimeMillis();
				controller.insert(OUTOFSTOCK);

				// The report is fetched again after the insert so its `_id` is available to link
				// the item rows below.
				OUTOFSTOCK = controller.getEntity(OUTOFSTOCK, "ShopCode", "IsLocked");

				for (ProductInfo item : products) {
					OutOfStockResultItemInfo item2 = new OutOfStockResultItemInfo();
					item2.OutOfStockResultId = OUTOFSTOCK._id;
					item2.ProductCode = item.ProductCode;
					// Null counts mark a product as not yet entered.
					item2.Display = null;
					item2.InStock = null;
					controller.insert(item2);
				}
			}
		}

		data = controller.byResultId(OUTOFSTOCK._id);
		// Without item rows there is nothing to edit, so the activity closes before the adapter is
		// built.
		if (data == null || data.size() == 0) {
			finish();
			return;
		}
		adapter = new CompetitorEditorAdapter();
		lv = findView(R.id.listView1);
		lv.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onLeftClick() {
		onBackPressed();
		super.onLeftClick();
	}

	@Override
	public void onRightClick() {
		Confirm("Thông báo", "Bán muốn lưu báo cáo này?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A report that is already locked is not rewritten; the dialog only closes the
				// activity.
				if (!OUTOFSTOCK.IsLocked) {
					if (data != null) {
						for (OutOfStockResultItem item : data) {
							OutOfStockResultItemInfo iteminfo = new OutOfStockResultItemInfo();
							iteminfo.ProductCode = item.ProductCode;
							iteminfo.OutOfStockResultId = item.OutOfStockResultId;
							iteminfo.Display = item.Display;
							iteminfo.InStock = item.InStock;
							// Each update carries the result id and product code along with the
							// two counts entered by the user.
							controller.update(iteminfo);
						}
					}
					// Locking here makes later opens read-only and makes `onDestroy` skip its
					// draft write.
					OUTOFSTOCK.IsLocked = true;
					OUTOFSTOCK.Date = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
					OUTOFSTOCK.IsUploaded = false;
					OUTOFSTOCK.Time = System.currentTimeMillis();
					controller.update(OUTOFSTOCK);
				}
				finish();
			}
		});
	}

	public class CompetitorEditorAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return (data == null) ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return (data == null) ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids because item rows are not keyed by their own id here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			OutOfStockResultItem item = (OutOfStockResultItem) getItem(position);
			// A fresh view is inflated on every call instead of reusing `convertView`, so each
			// `EditText` carries only the watcher for its own position.
			View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_editoroutofstock, parent, false);
			TextView title = (TextView) v.findViewById(R.id.title);
			title.setText(item.ProductName);

			EditText inputDisplay = (EditText) v.findViewById(R.id.inputDisplay);
			EditText inputStock = (EditText) v.findViewById(R.id.inputStock);

			inputDisplay.setInputType(InputType.TYPE_CLASS_NUMBER);
			// The watcher is attached before `setText`, so setting the initial text also fires
			// `afterTextChanged` and writes the parsed shown value back into the item.
			inputDisplay.addTextChangedListener(new MyTextWatcher(1, position));
			inputDisplay.setEnabled(!OUTOFSTOCK.IsLocked);
			inputDisplay.setText(Helper.format(item.Display));

			inputStock.setInputType(InputType.TYPE_CLASS_NUMBER);
			inputStock.addTextChangedListener(new MyTextWatcher(2, position));
			inputStock.setEnabled(!OUTOFSTOCK.IsLocked);
			inputStock.setText(Helper.format(item.InStock));

			v.setTag(item);
			return v;
		}
	}

	/**
	 * `type` 1 targets `Display` and `type` 2 targets `InStock`; `position` indexes into `data`.
	 */
	public class MyTextWatcher implements TextWatcher {

		private final int position;
		private final int type;

		public MyTextWatcher(int type, int position) {
			this.type = type;
			this.position = position;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Blank text stores null. Text that `Helper.parseInt` rejects with an exception also
			// stores null rather than keeping the old value.
			if (type == 1) {
				if (StringUtils.IsNullOrWhiteSpace(s))
					data.get(position).Display = null;
				else
					try {
						data.get(position).Display = Helper.parseInt(s.toString());
					} catch (Exception e) {
						data.get(position).Display = null;
					}
			} else if (type == 2) {
				if (StringUtils.IsNullOrWhiteSpace(s))
					data.get(position).InStock = null;
				else
					try {
						data.get(position).InStock = Helper.parseInt(s.toString());
					} catch (Exception e) {
						data.get(position).InStock = null;
					}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unlocked edits are written on every destroy, so leaving with back keeps the input
		// without locking the report.
		if (!OUTOFSTOCK.IsLocked) {
			if (data != null) {
				for (OutOfStockResultItem item : data) {
					OutOfStockResultItemInfo iteminfo = new OutOfStockResultItemInfo();
					iteminfo.ProductCode = item.ProductCode;
					iteminfo.OutOfStockResultId = item.OutOfStockResultId;
					iteminfo.Display = item.Display;
					iteminfo.InStock = item.InStock;
					controller.update(iteminfo);
				}
			}
		}
		super.onDestroy();
	}
}
