/*
 * Edits the per-product prices of one sell-out price report and, on a confirmed save, locks it.
 * onCreate picks the report in this order: the "SELLOUTPRICE" extra, then this shop's existing
 * unlocked report looked up by ShopCode and IsLocked, then a newly inserted report dated today. A
 * new report gets one item with a null price for each product from controller.Products. The items
 * loaded by byResultId back the list, and each row's MyTextWatcher writes edited text straight
 * into data. Both the save dialog and onDestroy persist those items through controller.update, and
 * neither does so once IsLocked is true.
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
import vn.com.garromex.lenovo.data.SellOutPriceController;
import vn.com.garromex.lenovo.entites.ProductInfo;
import vn.com.garromex.lenovo.entites.SellOutPriceResultInfo;
import vn.com.garromex.lenovo.entites.SellOutPriceResultItem;
import vn.com.garromex.lenovo.entites.SellOutPriceResultItemInfo;
import vn.com.garromex.lenovo.ui.YActivity;

public class SellOutPriceEditorActivity extends YActivity
{
    private ListView lv;
    private SellOutPriceResultInfo SELLOUTPRICE;
    private SellOutPriceController controller;
    private List<SellOutPriceResultItem> data;

    /**
     * Inflates a fresh row on every call instead of recycling, so each EditText carries only the
     * one watcher added below for its own position.
     */
    public class CompetitorEditorAdapter extends BaseAdapter
    {
	@Override
	public View getView(int position, View v, ViewGroup parent)
	{
	    SellOutPriceResultItem info = (SellOutPriceResultItem) getItem(position);
	    v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_editorselloutprice, parent, false);
	    TextView title = (TextView) v.findViewById(R.id.title);
	    title.setText(info.ProductName);
	    EditText input = (EditText) v.findViewById(R.id.input);
	    input.setInputType(InputType.TYPE_CLASS_NUMBER);
	    // The watcher is attached before setText, so the initial fill also runs afterTextChanged
	    // and stores back whatever Helper.parseDouble reads from the formatted price.
	    input.addTextChangedListener(new MyTextWatcher(position));
	    // Locked reports are shown read-only.
	    input.setEnabled(!SELLOUTPRICE.IsLocked);
	    input.setText(Helper.format(info.Price));
	    v.setTag(info);
	    return v;
	}

	@Override
	public int getCount()
	{
	    return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position)
	{
	    return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
	    // Items here have no stored id, so the position serves as the row id.
	    return position;
	}
    }

    /**
     * Writes into data at the index it was built with, so data must keep its order and size while
     * rows are shown.
     */
    public class MyTextWatcher implements TextWatcher
    {
	private final int position;

	public MyTextWatcher(int position)
	{
	    this.position = position;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	    // Blank or whitespace-only text sets the price to null, and so does text that makes
	    // Helper.parseDouble throw, rather than keeping the previous value.
	    if (StringUtils.IsNullOrWhiteSpace(s))
		data.get(position).Price = null;
	    else
		try
		{
		    data.get(position).Price = Helper.parseDouble(s.toString());
		}
		catch (Exception e)
		{
		    data.get(position).Price = null;
		}
	}
    }

    private CompetitorEditorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_competitereditor);
	setLeftIcon(R.drawable.ic_action_back);
	setRightIcon(R.drawable.ic_action_save);
	setTitle("Báo cáo giá");
	controller = new SellOutPriceController(new Handler());
	SELLOUTPRICE = (SellOutPriceResultInfo) getIntent().getSerializableExtra("SELLOUTPRICE");
	String ShopCode = getIntent().getStringExtra("SHOPCODE");
	// With no report passed in, an unlocked report already stored for this shop is reused before a
	// new one is created.
	if (SELLOUTPRICE == null)
	{
	    SELLOUTPRICE = new SellOutPriceResultInfo();
	    SELLOUTPRICE.ShopCode = ShopCode;
	    SELLOUTPRICE.IsLocked = false;
	    SellOutPriceResultInfo info = controller.getEntity(SELLOUTPRICE, "ShopCode", "IsLocked");
	    if (info != null)
		SELLOUTPRICE = info;
	    else
	    {
		List<ProductInfo> infos = controller.Products();
		// With no products there is nothing to price, so the screen closes before any report is
		// inserted.
		if (infos == null || infos.size() == 0)
		{
		    finish();
		    return;
		}
		else
		{
		    // Date is stored as the eight-digit yyyyMMdd number of the current day.
		    String now = new SimpleDateFormat("yyyyMMdd").format(new Date());
		    SELLOUTPRICE.Date = Integer.parseInt(now);
		    SELLOUTPRICE.IsUploaded = false;
		    SELLOUTPRICE.Time = System.currentTimeMillis();
		    controller.insert(SELLOUTPRICE);
		    // The report is read back after the insert to get the _id its stored row was given,
		    // which every item inserted below refers to.
		    SELLOUTPRICE = controller.getEntity(SELLOUTPRICE, "ShopCode", "IsLocked");
		    for (ProductInfo item : infos)
		    {
			SellOutPriceResultItemInfo item2 = new SellOutPriceResultItemInfo();
			item2.SellOutPriceResultId = SELLOUTPRICE._id;
			item2.ProductCode = item.ProductCode;
			item2.Price = null;
			controller.insert(item2);
		    }
		}
	    }
	}
	// Items are loaded by report id; an empty result closes the screen and leaves adapter and lv
	// unset.
	data = controller.byResultId(SELLOUTPRICE._id);
	if (data == null || data.size() == 0)
	    finish();
	else
	{
	    adapter = new CompetitorEditorAdapter();
	    lv = findView(R.id.listView1);
	    lv.setAdapter(adapter);
	}
    }

    @Override
    protected void onResume()
    {
	super.onResume();
    }

    @Override
    public void onLeftClick()
    {
	onBackPressed();
	super.onLeftClick();
    }

    @Override
    public void onRightClick()
    {
	// Saving writes every item price first, then locks the report, resets Date and Time to now and
	// marks it as not uploaded; a report that is already locked just closes.
	Confirm("Thông báo", "Bán muốn lưu báo cáo này?", new DialogInterface.OnClickListener()
	{
	    @Override
	    public void onClick(DialogInterface dialog, int which)
	    {
		if (!SELLOUTPRICE.IsLocked)
		{
		    if (data != null)
			for (SellOutPriceResultItem info : data)
			{
			    // Each update uses a fresh item keyed by ProductCode and SellOutPriceResultId that
			    // carries only the edited Price.
			    SellOutPriceResultItemInfo item = new SellOutPriceResultItemInfo();
			    item.ProductCode = info.ProductCode;
			    item.SellOutPriceResultId = info.SellOutPriceResultId;
			    item.Price = info.Price;
			    controller.update(item);
			}
		    SELLOUTPRICE.IsLocked = true;
		    String now = new SimpleDateFormat("yyyyMMdd").format(new Date());
		    SELLOUTPRICE.Date = Integer.parseInt(now);
		    SELLOUTPRICE.IsUploaded = false;
		    SELLOUTPRICE.Time = System.currentTimeMillis();
		    controller.update(SELLOUTPRICE);
		}
		finish();
	    }
	});
    }
    
    @Override
    protected void onDestroy()
    {            
	// Also stores prices when the screen closes without saving, so edits survive back navigation
	// while the report stays unlocked; after a save IsLocked is true and this is skipped.
	if(!SELLOUTPRICE.IsLocked && data != null)
	{
	    for (SellOutPriceResultItem info : data)
	    {
		SellOutPriceResultItemInfo item = new SellOutPriceResultItemInfo();
		item.ProductCode = info.ProductCode;
		item.SellOutPriceResultId = info.SellOutPriceResultId;
		item.Price = info.Price;
		controller.update(item);
	    }
	}
	super.onDestroy();
    }
}
