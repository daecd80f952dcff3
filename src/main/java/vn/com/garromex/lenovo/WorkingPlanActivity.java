/*
 * Shows a month's working plan as a list with one row per record returned by the controller, paged
 * one week at a time across seven day columns. onCreate sends the request with this activity as
 * callback, and done() stores the list and calls initPage. initPage relabels the seven header
 * cells for the current page and refreshes the adapter. The left and right clicks move PageIndex
 * within the current month's page count. The adapter reads the same PageIndex to choose which
 * day's value each row cell shows, so the header and the rows stay on the same week.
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
import vn.com.garromex.lenovo.entites.WorkingPlanResult1;
import vn.com.garromex.lenovo.ui.YActivity;

public class WorkingPlanActivity extends YActivity implements IResultCallback {

	/**
	 * The fetched records come back through done(), because this activity is passed as the result
	 * callback.
	 */
	private final EmployeeController controller = new EmployeeController(
			new Handler());
	private ListView lv;
	/**
	 * Null until done() runs; every adapter method treats null as an empty list.
	 */
	private List<WorkingPlanResult1> data;
	private int fromDate, toDate;

	/**
	 * One-based week page shared by initPage and the adapter: page n covers days 7n-6 to 7n.
	 */
	private int PageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wokingplan);

		setLeftIcon(R.drawable.ic_action_back);
		setRightIcon(R.drawable.ic_noicon);
		setRightEnabled(false);
		setTitle(getString(R.string.lable_workingplan));

		// Clicks on both views go to onClick, which pages left or right.
		View left = findView(R.id.left);
		left.setOnClickListener(this);

		View right = findView(R.id.right);
		right.setOnClickListener(this);

		lv = findView(R.id.listView1);
		lv.setAdapter(adapter);
		// initPage is not called here, so the header cells are first filled when done() delivers
		// the data.
		controller.getByShop(getEmployeeCode(), this);

		Calendar c = Calendar.getInstance();
		c.setTime(new Date(System.currentTimeMillis()));
		int day = c.get(Calendar.DAY_OF_MONTH);
		// each page shows 7 days: page 1 holds days 1-7
		PageIndex = ((day - 1) / 7) + 1;

		// Calendar.MONTH is zero-based, which is what dateToInt expects. The day 31 for toDate is
		// clamped there to the month's real length, so February 2023 gives 20230228.
		fromDate = dateToInt(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		toDate = dateToInt(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 31);
	}

	/**
	 * Turns a year, a zero-based month and a day into a yyyyMMdd integer, clamping the month to 11
	 * and the day to the month's length; returns -1 if formatting or parsing throws. Example:
	 * (2024, 1, 31) becomes 20240229.
	 */
	public int dateToInt(int year, int month, int day) {
		if (day > 31)
			day = 31;
		if (month >= 12)
			month = 11;
		Calendar c = Calendar.getInstance();
		// Day 1 is set so that getActualMaximum measures the requested month; keeping today's day,
		// such as the 31st, could roll a lenient calendar into the next month.
		c.set(year, month, 1);

		int date = day > c.getActualMaximum(Calendar.DAY_OF_MONTH) ? c
				.getActualMaximum(Calendar.DAY_OF_MONTH) : day;

		int result = -1;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			// Date(int, int, int) counts years from 1900
			result = Integer.parseInt(format
					.format(new Date(year - 1900, month, date)));
		} catch (Exception ex) {
		}

		return result;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onLeftClick() {
		// The activity closes first, and then the base class handling runs.
		onBackPressed();
		super.onLeftClick();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.left || view.getId() == R.id.right) {
			Calendar c = Calendar.getInstance();
			c.setTime(new Date(System.currentTimeMillis()));
			// The page limit comes from the current month's length, not from the fetched data.
			int actualMaximum = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			if (view.getId() == R.id.left)
				PageIndex--;
			if (view.getId() == R.id.right)
				PageIndex++;
			// Clamps to 1 through the page count ((max - 1) / 7 + 1): a 31-day month gives 5 pages
			// and a 28-day month gives 4.
			if (PageIndex <= 0) {
				PageIndex = 1;
			} else if (PageIndex > ((actualMaximum - 1) / 7) + 1) {
				PageIndex = ((actualMaximum - 1) / 7) + 1;
			}
			initPage();
		}
	}

	@SuppressWarnings("deprecation")
	private void initPage() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(System.currentTimeMillis()));
		int day = c.get(Calendar.DAY_OF_MONTH);
		int actualMaximum = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The seven header cells are looked up by the resource names control1 to control7.
		for (int i = 1; i <= 7; i++) {
			TextView control = findView(getResources()
					.getIdentifier("control" + i, "id", getPackageName()));
			// Example: page 5 with i = 3 gives day 31.
			final int thisDay = i + ((this.PageIndex - 1) * 7);
			// Only the day of the month is compared, so the cell for today's date is drawn red.
			if (day == thisDay) {
				control.setTextColor(getResources().getColor(
						R.color.color_CC0000));
			} else {
				control.setTextColor(getResources().getColor(
						android.R.color.black));
			}

			// Cells past the month's end are blanked; in a 30-day month, page 5 shows 29 and 30
			// and then five empty cells.
			if (thisDay <= actualMaximum) {
				control.setText(String.valueOf(thisDay));
			} else {
				control.setText(null);
			}
		}
		// Rebuilds the rows so that their cells follow the new PageIndex.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void done(long taskCode, List<?> obj, boolean error) {
		data = (ArrayList<WorkingPlanResult1>) obj;
		initPage();
	}

	/**
	 * Each row uses its own control1 to control7 cells, which line up under the header cells.
	 */
	private final BaseAdapter adapter = new BaseAdapter() {

		final SimpleDateFormat format = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final WorkingPlanResult1 info = (WorkingPlanResult1) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_workingplan, parent, false);
			}
			// Even and odd rows get alternating background colors.
			if (position % 2 == 0)
				convertView.setBackgroundResource(R.color.color_F2F2F2);
			else
				convertView.setBackgroundResource(R.color.color_F9F9F9);
			TextView title = findView(convertView, R.id.title);
			title.setText(info.EmployeeName);

			TextView shopname = findView(convertView, R.id.shopname);
			shopname.setText(info.ShopName);

			for (int i = 1; i <= 7; i++) {
				TextView control = findView(convertView, getResources().getIdentifier("control" + i, "id",
					getPackageName()));
				
				// Converts the column to a day of the month: page 2, column 1 asks for day 8.
				String value = info.getWorking((PageIndex - 1) * 7 + i);
				
				// Each code letter maps to a fixed color, and equalsIgnoreCase on the literal also
				// handles a null value, which falls through to transparent.
				if ("S1".equalsIgnoreCase(value)) {
					control.setBackgroundColor(Color.WHITE);
				} else if ("S2".equalsIgnoreCase(value)) {
					control.setBackgroundColor(Color.rgb(128, 128, 128));
				} else if ("W".equalsIgnoreCase(value)) {
					control.setBackgroundColor(Color.rgb(84, 130, 53));
				} else if ("X".equalsIgnoreCase(value)) {
					control.setBackgroundColor(Color.rgb(112, 48, 160));
				} else if ("O".equalsIgnoreCase(value)) {
					control.setBackgroundColor(Color.rgb(255, 192, 0));
				} else if ("H".equalsIgnoreCase(value)) {
					control.setBackgroundColor(Color.rgb(192, 0, 0));
				} else if ("P".equalsIgnoreCase(value)) {
					control.setBackgroundColor(Color.rgb(237, 125, 49));
				} else if ("E".equalsIgnoreCase(value)) {
					control.setBackgroundColor(Color.rgb(91, 155, 213));
				} else {
					control.setBackgroundResource(android.R.color.transparent);
				}

				control.setText(value);
				// The tag carries the row record and its day, and cell clicks are routed to this
				// activity's onClick.
				control.setTag(new ItemInfo(info, (PageIndex - 1) * 7 + i));
				control.setOnClickListener(WorkingPlanActivity.this);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Returns the record's _id, or 0 when no data has arrived.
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
	 * Pairs a record with a day number; the setters are private, so the pair cannot change after
	 * construction.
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

		private void setItem(WorkingPlanResult item) {
			Item = item;
		}

		public int getDay() {
			return Day;
		}

		private void setDay(int day) {
			Day = day;
		}
	}

}
