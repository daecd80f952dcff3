/*
 * Edits the competitor quantities of one shop's report. onCreate takes a report from the intent or
 * finds the shop's unlocked one. When neither exists, it creates a report row plus one item row
 * per known competitor, each with an empty quantity. The report's item rows, read by byResultId,
 * form the shared data list that the adapter shows and that each row's MyTextWatcher writes into
 * as the user types. Edits reach the controller when the screen is destroyed or when saving is
 * confirmed, and confirming also locks the report so its inputs become read-only.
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
import vn.com.garromex.lenovo.data.CompetitorController;
import vn.com.garromex.lenovo.entites.CompetitorInfo;
import vn.com.garromex.lenovo.entites.CompetitorItemResult;
import vn.com.garromex.lenovo.entites.CompetitorResultInfo;
import vn.com.garromex.lenovo.entites.CompetitorResultItemInfo;
import vn.com.garromex.lenovo.ui.YActivity;

public class CompetitorEditorActivity extends YActivity {

	private ListView lv;

	private List<CompetitorItemResult> data;

	private CompetitorEditorAdapter adapter;

	private CompetitorController controller;

	/**
	 * Report being edited; its _id links every item row, and its IsLocked flag gates both editing
	 * and saving.
	 */
	private CompetitorResultInfo COMPETITOR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_competitereditor);
		setLeftIcon(R.drawable.ic_action_back);
		setRightIcon(R.drawable.ic_action_save);
		setTitle(getString(R.string.lable_competitor));

		controller = new CompetitorController(new Handler());

		// receive data
		COMPETITOR = (CompetitorResultInfo) getIntent().getSerializableExtra("COMPETITOR");
		String ShopCode = getIntent().getStringExtra("SHOPCODE");

		// Without a report in the intent, an unlocked report for the shop is looked up by matching
		// ShopCode and IsLocked on this probe object.
		if (COMPETITOR == null) {

			COMPETITOR = new CompetitorResultInfo();
			COMPETITOR.ShopCode = ShopCode;
			COMPETITOR.IsLocked = false;

			CompetitorResultInfo info = controller.getEntity(COMPETITOR, "ShopCode", "IsLocked");
			if (info != null) {
				COMPETITOR = info;
			} else {
				List<CompetitorInfo> infos = controller.all();
				// With no competitors defined there is nothing to record, so the screen closes
				// before any report is created.
				if (infos == null || infos.size() == 0) {
					finish();
					return;
				}

				// Date is stored as an int in the form yyyyMMdd, so the eight-digit day string
				// parses directly into it.
				COMPETITOR.Date = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
				COMPETITOR.IsUploaded = false;
				COMPETITOR.Time = System.currentTimeMillis();

				controller.insert(COMPETITOR);
				// The report is read back by the same keys to obtain the _id that the new item
				// rows must reference.
				COMPETITOR = controller.getEntity(COMPETITOR, "ShopCode", "IsLocked");

				for (CompetitorInfo item : infos) {
					CompetitorResultItemInfo itemInfo = new CompetitorResultItemInfo();
					itemInfo.CompetitorResultId = COMPETITOR._id;
					itemInfo.CompetitorID = item.CompetitorID;
					// A null quantity marks a competitor not yet counted; the input shows it as
					// empty.
					itemInfo.Quatity = null;

					controller.insert(itemInfo);
				}
			}

		}

		data = controller.byResultId(COMPETITOR._id);

		// An empty item list closes the screen, so the adapter and list are set up only when there
		// are rows to edit.
		if (data == null || data.size() == 0) {
			finish();
		} else {
			adapter = new CompetitorEditorAdapter();
			lv = findView(R.id.listView1);
			lv.setAdapter(adapter);
		}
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

				// A report that is already locked is left untouched, and the dialog just closes
				// the screen.
				if (!COMPETITOR.IsLocked) {
					if (data != null) {
						// Each quantity is copied into a new item row keyed by competitor and
						// report ids and written through update.
						for (CompetitorItemResult info : data) {
							CompetitorResultItemInfo item = new CompetitorResultItemInfo();
							item.CompetitorID = info.CompetitorID;
							item.CompetitorResultId = info.CompetitorResultId;
							item.Quatity = info.Quatity;
							controller.update(item);
						}
					}

					// Locking also restamps Date and Time with the moment of saving and sets
					// IsUploaded back to false.
					COMPETITOR.IsLocked = true;
					COMPETITOR.Date = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
					COMPETITOR.IsUploaded = false;
					COMPETITOR.Time = System.currentTimeMillis();
					controller.update(COMPETITOR);
				}

				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Edits on an unlocked report are written back whenever the screen goes away, including by
		// the back button. A report locked by the save path is skipped because its items were
		// written just before.
		if (!COMPETITOR.IsLocked && data != null) {
			for (CompetitorItemResult info : data) {
				CompetitorResultItemInfo item = new CompetitorResultItemInfo();
				item.CompetitorID = info.CompetitorID;
				item.CompetitorResultId = info.CompetitorResultId;
				item.Quatity = info.Quatity;
				controller.update(item);
			}
		}
		super.onDestroy();
	}

	public class CompetitorEditorAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			CompetitorItemResult info = (CompetitorItemResult) getItem(position);

			if (v == null) {
				v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_editorcompetiter, parent, false);
			}

			TextView title = (TextView) v.findViewById(R.id.title);
			title.setText(info.CompetitorName);

			EditText input = (EditText) v.findViewById(R.id.input);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			// a recycled row still carries the watcher of its previous position
			Object oldWatcher = input.getTag();
			if (oldWatcher instanceof MyTextWatcher) {
				input.removeTextChangedListener((MyTextWatcher) oldWatcher);
			}
			MyTextWatcher watcher = new MyTextWatcher(position);
			input.setTag(watcher);
			input.addTextChangedListener(watcher);
			// A locked report shows its quantities read-only.
			input.setEnabled(!COMPETITOR.IsLocked);

			// setText runs after the watcher is attached, so it fires afterTextChanged for this
			// row, which writes the shown value back: null stays null and a number parses to
			// itself.
			if (info.Quatity == null) {
				input.setText(null);
			} else {
				input.setText(info.Quatity + "");
			}

			v.setTag(info);
			return v;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();

		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	public class MyTextWatcher implements TextWatcher {

		/**
		 * Index into data of the row this watcher writes to, fixed when the row's view is bound.
		 */
		private final int position;

		public MyTextWatcher(int position) {
			this.position = position;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Blank text clears the quantity, and text that does not parse, such as digits beyond
			// the int range like 99999999999, also becomes null instead of throwing.
			if (StringUtils.IsNullOrWhiteSpace(s)) {
				data.get(position).Quatity = null;
			} else {
				try {
					data.get(position).Quatity = Integer.parseInt(s.toString());
				} catch (Exception ex) {
					data.get(position).Quatity = null;
				}
			}

		}
	}
}
