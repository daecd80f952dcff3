/*
 * Serves as the control panel for one shop. It loads the shop by the "SHOPCODE" extra and closes
 * when none is stored. Otherwise it builds a menu whose entries depend on Helper.isPc() and shows
 * a static map image centred on the shop's coordinates. onItemClick starts the matching screen
 * from each entry's fixed numeric id. Every entry except attendance first needs an attendance
 * record for this shop on today's date, which checkAttendance looks up on each tap. The right icon
 * opens ShopInfomationActivity for the same shop.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.com.welrinix.library.core.ImageLoader;
import vn.com.garromex.lenovo.core.Helper;
import vn.com.garromex.lenovo.data.ShopController;
import vn.com.garromex.lenovo.entites.AttendantInfo;
import vn.com.garromex.lenovo.entites.MenuItemInfo;
import vn.com.garromex.lenovo.entites.ShopInfo;
import vn.com.garromex.lenovo.ui.YActivity;

public class ShopPanelActivity extends YActivity implements AdapterView.OnItemClickListener
{
    private ListView lv;
    private ShopInfo info;
    /**
     * Base of a Google Static Maps image request; onCreate adds the centre and marker coordinates.
     */
    final String Google = "http://maps.googleapis.com/maps/api/staticmap?zoom=16&size=600x300&sensor=false&";
    final ShopController controller = new ShopController(new Handler());
    /**
     * Menu entries; the ids given to MenuItemInfo become the row ids that onItemClick compares.
     */
    private List<MenuItemInfo> data = new ArrayList<MenuItemInfo>();
    private String SHOPCODE = null;

    private final BaseAdapter adapter = new BaseAdapter()
    {
	@Override
	public View getView(int position, View v, ViewGroup parent)
	{
	    MenuItemInfo info = (MenuItemInfo) getItem(position);
	    if (v == null)
		v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_shop, parent, false);
	    TextView title = findView(v, R.id.title);
	    TextView description = findView(v, R.id.description);
	    ImageView imageView = findView(v, R.id.icon);

	    title.setText(info.getTitle());
	    description.setText(info.getDescription());
	    imageView.setImageResource(info.getIcon());
	    return v;
	}

	@Override
	public long getItemId(int position)
	{
	    // Returns the entry's own id rather than its position, so the dispatch in onItemClick
	    // works whichever subset of entries is shown.
	    return data == null ? 0 : data.get(position).getId();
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
	setContentView(R.layout.activity_shoppanel);
	setLeftIcon(R.drawable.ic_action_back);
	setRightIcon(R.drawable.ic_action_info);
	setTitle(getString(R.string.lable_controlpanel));
	SHOPCODE = getIntent().getStringExtra("SHOPCODE");

	info = new ShopInfo();
	info.ShopCode = SHOPCODE;
	// A null result means the shop code is not stored, and the panel closes without building the
	// menu.
	info = controller.getEntity(info, "ShopCode");
	if (info == null)
	    finish();
	else
	{
	    data.add(new MenuItemInfo(0, getString(R.string.lable_attendant), R.drawable.ic_action_attendant));
	    // The two branches add separate entries: ids 1, 6, 7 and 8 in one and ids 2 to 5 in the
	    // other, after the attendance entry with id 0.
	    if(Helper.isPc())
	    {
		data.add(new MenuItemInfo(1, getString(R.string.lable_sellout), R.drawable.ic_action_money));
		data.add(new MenuItemInfo(6, "Cập nhật số bán đối thủ", R.drawable.ic_action_money));
		data.add(new MenuItemInfo(7, "Thiếu hàng", R.drawable.ic_action_money));
		data.add(new MenuItemInfo(8, "Báo giá", R.drawable.ic_action_money));
	    }
	    else
	    {
		data.add(new MenuItemInfo(2, getString(R.string.lable_wokingplan), android.R.drawable.ic_menu_my_calendar));
		data.add(new MenuItemInfo(3, getString(R.string.lable_pckpi), android.R.drawable.ic_menu_agenda));
		data.add(new MenuItemInfo(4, getString(R.string.lable_display), R.drawable.ic_action_display));		
		data.add(new MenuItemInfo(5, "Sell out Model by Shop", R.drawable.ic_action_money));
	    }
		    
	    lv = (ListView) findViewById(R.id.listView1);
	    lv.setAdapter(adapter);
	    lv.setOnItemClickListener(this);

	    ImageView icon = findView(R.id.icon);
	    // Any exception while starting the map load is caught, so the panel still opens without
	    // the image.
	    try
	    {
		ImageLoader loader = new ImageLoader(this, R.drawable.loading, R.drawable.nomap);
		// For example Latitude 10.5 and Longitude 106.7 give center=10.5,106.7 and a red marker
		// labelled C at that same point.
		loader.DisplayImage(
			Google + "center=" + info.Latitude + "," + info.Longitude + "&markers=color:red%7Ccolor:red%7Clabel:C%7C" + info.Latitude + "," + info.Longitude,
			icon);
	    }
	    catch (Exception e)
	    {
	    }
	}
    }

    @Override
    public void onLeftClick()
    {
	onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
	super.onBackPressed();
    }

    @Override
    public void onRightClick()
    {
	Intent intent = new Intent(this, ShopInfomationActivity.class);
	intent.putExtra("SHOPCODE", SHOPCODE);
	startActivity(intent);
    }
    
    /**
     * Matches records whose AttendantId equals today's date as a yyyyMMdd number, so only a record
     * made for this shop today passes the check.
     */
    private List<AttendantInfo> checkAttendance()
    {
	SimpleDateFormat fm = new SimpleDateFormat("yyyyMMdd");
	AttendantInfo itemCondition = new AttendantInfo();
	itemCondition.ShopCode = info.ShopCode;
	itemCondition.AttendantId = Long.parseLong(fm.format(new Date(System.currentTimeMillis())));
	return controller.select(itemCondition, "ShopCode", "AttendantId");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
	// Looked up on every tap, including the attendance entry, which ignores the result.
	List<AttendantInfo> _lstAtten = checkAttendance();
	// The id is the MenuItemInfo id from getItemId, not the position. Id 0 is tested before the
	// attendance check, so the attendance screen stays reachable without a record, while every
	// other id reaches its branch only when today's record exists.
	if (id == 0)
	{
	    Intent intent = new Intent(this, AttendantViewActivity.class);
	    // The attendance screen gets the whole ShopInfo object rather than just the shop code.
	    intent.putExtra("SHOP", info);
	    startActivity(intent);
	}
	else if (_lstAtten == null || _lstAtten.size() == 0)
	    Alert("Chấm công","Bạn chưa chấm công đầu vào");
	else if (id == 1)
	{
	    Intent intent = new Intent(this, SellOutActivity.class);
	    intent.putExtra("SHOPCODE", SHOPCODE);
	    startActivity(intent);
	}
	else if (id == 2)
	{
	    Intent intent = new Intent(this, EmployeeShopActivity.class);
	    intent.putExtra("SHOPCODE", SHOPCODE);
	    startActivity(intent);
	}
	else if (id == 3)
	{
	    Intent intent = new Intent(this, PCKPIListActivity.class);
	    intent.putExtra("SHOPCODE", SHOPCODE);
	    startActivity(intent);
	}
	else if (id == 4)
	{
	    Intent intent = new Intent(this, DisplayActivity.class);
	    intent.putExtra("SHOPCODE", SHOPCODE);
	    startActivity(intent);
	}
	else if(id == 5)
	{
		Intent intent = new Intent(this, ReportSellutModelByShopActivity.class);
		intent.putExtra("SHOPCODE", SHOPCODE);
		startActivity(intent);
	}
	else if(id == 6)
	{
		Intent intent = new Intent(this, CompetitorActivity.class);
		intent.putExtra("SHOPCODE", SHOPCODE);
		startActivity(intent);
	}
	else if(id == 7)
	{
	    Intent intent = new Intent(this, OutOfStockActivity.class);
	    intent.putExtra("SHOPCODE", SHOPCODE);
	    startActivity(intent);
	}
	else if (id==8)
	{
	    // Opens the report list above for this shop, which leads on to the price editor.
	    Intent intent = new Intent(this, SellOutPriceActivity.class);
	    intent.putExtra("SHOPCODE", SHOPCODE);
	    startActivity(intent);
	}
    }
}
