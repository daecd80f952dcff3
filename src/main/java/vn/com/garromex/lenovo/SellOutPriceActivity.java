/*
 * Lists the sell-out price reports stored for one shop and opens the editor on a new or existing
 * report. onCreate reads the shop code from the "SHOPCODE" intent extra. Each onResume reloads the
 * list through SellOutPriceController.byShop, so reports saved in the editor appear on return.
 * Tapping a row sends that report as "SELLOUTPRICE" plus the shop code to
 * SellOutPriceEditorActivity. The right toolbar icon sends only the shop code, so the editor takes
 * its path for when no report is given.
 */
package vn.com.garromex.lenovo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import vn.com.garromex.lenovo.core.Helper;
import vn.com.garromex.lenovo.data.SellOutPriceController;
import vn.com.garromex.lenovo.entites.SellOutPriceResultInfo;
import vn.com.garromex.lenovo.ui.YActivity;

public class SellOutPriceActivity extends YActivity implements AdapterView.OnItemClickListener
{
    private ListView lv;
    private String SHOPCODE = null;
    private List<SellOutPriceResultInfo> data;
    private SellOutPriceController controller;
    /**
     * Reads the outer data field on every call, so a refresh only needs data replaced and
     * notifyDataSetChanged called; a null list shows as an empty list.
     */
    private final android.widget.BaseAdapter adapter = new BaseAdapter()
    {
	// Formats only the clock part of Time, because the title already shows the day from the
	// separate Date field.
	final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

	@Override
	public View getView(int position, View v, ViewGroup parent)
	{
	    SellOutPriceResultInfo info = (SellOutPriceResultInfo) getItem(position);
	    // Reuses the recycled row view when the ListView offers one; inflation happens only for
	    // new rows.
	    if (v == null)
		v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_competitor, parent, false);
	    TextView title = findView(v, R.id.title);
	    TextView description = findView(v, R.id.description);
	    TextView value = findView(v, R.id.value);
	    ImageView icon = findView(v, R.id.icon);
	    ImageView checked = findView(v, R.id.checked);
	    title.setText("Báo cáo giá ngày " + Helper.DateToString(info.Date));
	    // The shared row layout has a value field that this list keeps hidden.
	    value.setVisibility(View.GONE);
	    description.setText("Cập nhật lúc " + dateFormat.format(new Date(info.Time)));
	    return v;
	}

	@Override
	public long getItemId(int position)
	{
	    // The row id is the report's stored _id, not its position in the list.
	    return data == null ? 0 : data.get(position)._id;
	}

	@Override
	public Object getItem(int position)
	{
	    return data == null ? null : data.get(position);
	}

	@Override
	public int getCount()
	{
	    return data == null ? 0 : data.size();
	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_competitor);
	setLeftIcon(R.drawable.ic_action_back);
	setRightIcon(R.drawable.ic_action_new);
	setTitle("Báo cáo giá");
	SHOPCODE = getIntent().getStringExtra("SHOPCODE");
	controller = new SellOutPriceController(new Handler());
	lv = findView(R.id.listView2);
	lv.setAdapter(adapter);
	lv.setOnItemClickListener(this);
    }

    @Override
    protected void onResume()
    {
	super.onResume();
	// Loading here rather than in onCreate keeps the list current after returning from the editor,
	// which may have inserted or locked a report.
	data = controller.byShop(SHOPCODE);
	adapter.notifyDataSetChanged();
    }

    @Override
    public void onLeftClick()
    {
	onBackPressed();
    }

    @Override
    public void onRightClick()
    {
	Intent intent = new Intent(getApplicationContext(), SellOutPriceEditorActivity.class);
	intent.putExtra("SHOPCODE", SHOPCODE);
	startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
	SellOutPriceResultInfo info = (SellOutPriceResultInfo) parent.getItemAtPosition(position);
	Intent intent = new Intent(getApplicationContext(), SellOutPriceEditorActivity.class);
	intent.putExtra("SELLOUTPRICE", info);
	intent.putExtra("SHOPCODE", SHOPCODE);
	startActivity(intent);
    }
}
