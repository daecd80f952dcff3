/*
 * Shows a weekly grid of each employee's working plan for one shop in the current month. onCreate
 * asks EmployeeController for the plans of the shop passed as the "SHOPCODE" extra and the
 * logged-in employee, and works out which 7-day page holds today. When the controller answers
 * through done, the list is stored and initPage fills the seven header cells with day numbers and
 * redraws the list. The left and right views page backward and forward, clamped to the current
 * month. Header and rows derive each column's day from the shared PageIndex, so the columns stay
 * aligned.
 */
package vn.com.garromex.lenovo;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.data.EmployeeController;
import vn.com.garromex.lenovo.entites.WorkingPlanResult;
import vn.com.garromex.lenovo.ui.YActivity;

public class EmployeeShopActivity extends YActivity implements
		IResultCallback {
	/**
	 * Built with a Handler created on the thread that constructs the activity; results come back
	 * through done.
	 */
	private final EmployeeController controller = new EmployeeController(
			new Handler());
	/**
	 * Stays null until done runs; the adapter treats null as an empty list.
	 */
	private List<WorkingPlanResult> data;
	private String SHOPCODE = null;
	/**
	 * One-based page of the month, read by both initPage and getView.
	 */
	private int PageIndex = 1;
	private ListView lv;
	/**
	 * Current month's first and last day, packed as yyyyMMdd integers by dateToInt.
	 */
	private int fromDate;
	private int toDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employeestore);

		setLeftIcon(R.drawable.ic_action_back);
		setRightIcon(R.drawable.ic_noicon);
		setRightEnabled(false);
		setTitle(getString(R.string.lable_wokingplan));

		SHOPCODE = this.getIntent().getStringExtra("SHOPCODE");
		View _left = findView(R.id.left);
		_left.setOnClickListener(this);

		View _right = findView(R.id.right);
		_right.setOnClickListener(this);

		lv = findView(R.id.listView1);
		lv.setAdapter(adapter);
		// The request goes out before PageIndex is set, and header texts stay as laid out until
		// done calls initPage.
		controller.getByShop(SHOPCODE, getEmployeeCode(), this);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new java.util.Date(System.currentTimeMillis()));
		int Day = calendar.get(Calendar.DATE);
		// each page shows 7 days: page 1 is days 1..7
		PageIndex = (Day - 1) / 7 + 1;
		// Asking for day 31 is safe: dateToInt clamps it to the month's length, so a 30-day month
		// gives yyyyMM30.
		fromDate = dateToInt(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), 1);
		toDate = dateToInt(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), 31);
	}

	/**
	 * Month is zero-based, as Calendar.MONTH returns. Day is capped at 31 and then at the month's
	 * real length, and Month is capped at 11. The result is the yyyyMMdd text parsed as an int, or
	 * -1 if formatting or parsing throws. Example: Month 1 in a leap year with Day 31 gives Max
	 * 29, so the result is yyyy0229.
	 */
	public int dateToInt(int Year, int Month, int Day) {
		if (Day > 31)
			Day = 31;
		if (Month >= 12)
			Month = 11;

		Calendar calendar = Calendar.getInstance();
		// Day 1 is set so that getActualMaximum reads the target month and does not roll into the
		// next month when today's date is past that month's end.
		calendar.set(Year, Month, 1);
		int Max = calendar.getActualMaximum(Calendar.DATE);

		if (Day > Max)
			Day = Max;
		int a = -1;
		try {
			// Date(int, int, int) expects the year minus 1900
			a = Integer
					.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(
							Year - 1900, Month, Day)));
		} catch (Exception ex) {

		}

		return a;
	}

	@Override
	public void onLeftClick() {
		this.onBackPressed();
		super.onLeftClick();
	}

	@Override
	public void onClick(View v) {
		// Only the left and right ids page here. Any other click, including the day cells wired in
		// getView, is left to super.onClick.
		super.onClick(v);

		if (v.getId() == R.id.left || v.getId() == R.id.right) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new java.util.Date(System.currentTimeMillis()));
			int Max = calendar.getActualMaximum(Calendar.DATE);

			if (v.getId() == R.id.left)
				PageIndex--;
			if (v.getId() == R.id.right)
				PageIndex++;

			// Clamp to the first and last page. In a 31-day month the last page is (31-1)/7+1 = 5,
			// and in a 28-day month it is 4.
			if (PageIndex <= 0)
				PageIndex = 1;
			else if (PageIndex > (Max - 1) / 7 + 1)
				PageIndex = (Max - 1) / 7 + 1;
			initPage();
		}
	}

	/**
	 * Writes the day numbers of the current page into header cells control1..control7 and colours
	 * today red. Cells past the month's end are blanked.
	 */
	private void initPage() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new java.util.Date(System.currentTimeMillis()));
		int Day = calendar.get(Calendar.DATE);
		int Max = calendar.getActualMaximum(Calendar.DATE);

		for (int i = 1; i <= 7; i++) {
			TextView _control = findView(getResources()
					.getIdentifier("control" + i, "id", getPackageName()));
			// Page 3 with i = 1 gives day 15, so that page covers days 15 to 21.
			int thisday = i + (PageIndex - 1) * 7;
			if (Day == thisday)
				_control.setTextColor(getResources().getColor(
						R.color.color_CC0000));
			else
				_control.setTextColor(getResources().getColor(
						android.R.color.black));
			// On page 5 of a 30-day month, the first two cells show 29 and 30 and the rest are
			// empty.
			if (thisday <= Max)
				_control.setText(String.valueOf(thisday));
			else
				_control.setText(null);
		}

		// Rebuilds every row so its cells match the new PageIndex.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Binds one row per working plan: the employee's name plus seven coloured schedule cells for
	 * the page's days.
	 */
	private final BaseAdapter adapter = new BaseAdapter() {
		final SimpleDateFormat format = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");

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
			return data == null ? 0 : data.get(position)._id;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup group) {
			final WorkingPlanResult info = (WorkingPlanResult) getItem(position);

			// A recycled view is reused as is; every field is rewritten below, so stale content
			// from another row does not survive.
			if (contentView == null) {
				LayoutInflater flater = LayoutInflater
						.from(getApplicationContext());
				contentView = flater.inflate(R.layout.item_employeestore,
						group, false);
			}

			// Alternating background shades by row position.
			if (position % 2 == 0)
				contentView.setBackgroundResource(R.color.color_F2F2F2);
			else
				contentView.setBackgroundResource(R.color.color_F9F9F9);

			TextView _title = findView(contentView, R.id.title);
			_title.setText(info.EmployeeName);

			for (int i = 1; i <= 7; i++) {
				TextView _control = findView(contentView,
						getResources().getIdentifier(
								"control" + i,
								"id",
								EmployeeShopActivity.this.getPackageName()));
				// Same day formula as the header, so each cell sits under its day number.
				int _day = (PageIndex - 1) * 7 + i;

				String SchName = info.getWorking(_day);

				// Codes compare case-insensitively. A null or unknown code gets a transparent
				// background, but its text is still shown.
				if ("S1".equalsIgnoreCase(SchName))
					_control.setBackgroundColor(Color.WHITE);
				else if ("S2".equalsIgnoreCase(SchName))
					_control.setBackgroundColor(Color.rgb(128, 128, 128));
				else if ("W".equalsIgnoreCase(SchName))
					_control.setBackgroundColor(Color.rgb(84, 130, 53));
				else if ("X".equalsIgnoreCase(SchName))
					_control.setBackgroundColor(Color.rgb(112, 48, 160));
				else if ("O".equalsIgnoreCase(SchName))
					_control.setBackgroundColor(Color.rgb(255, 192, 0));
				else if ("H".equalsIgnoreCase(SchName))
					_control.setBackgroundColor(Color.rgb(192, 0, 0));
				else if ("P".equalsIgnoreCase(SchName))
					_control.setBackgroundColor(Color.rgb(237, 125, 49));
				else if ("E".equalsIgnoreCase(SchName))
					_control.setBackgroundColor(Color.rgb(91, 155, 213));
				else
					_control.setBackgroundResource(android.R.color.transparent);
				_control.setText(SchName);
				// The tag carries this row's plan and the absolute day of the month for the click
				// handler.
				_control.setTag(new ItemInfo(info, (PageIndex - 1) * 7 + i));
				_control.setOnClickListener(EmployeeShopActivity.this);
			}

			return contentView;
		}
	};

	@Override
	public void done(long resultId, List<?> results, boolean error) {
		// Each result replaces the whole list, and the grid is redrawn for the current page.
		this.data = (ArrayList<WorkingPlanResult>) results;
		initPage();
	}

	/**
	 * Pairs a working plan with a day of the month; stored as a day cell's tag.
	 */
	public class ItemInfo {

		private WorkingPlanResult Item;
		private int Day;

		public ItemInfo(WorkingPlanResult Item, int Day) {
			setDay(Day);
			setItem(Item);
		}

		public WorkingPlanResult getItem() {
			return Item;
		}

		private void setItem(WorkingPlanResult mItem) {
			this.Item = mItem;
		}

		public int getDay() {
			return Day;
		}

		private void setDay(int day) {
			this.Day = day;
		}
	}
}
