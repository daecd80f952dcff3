/*
 * Shows the stored details of one shop, looked up through ShopController by the "SHOPCODE" extra,
 * in labelled text views. Each field goes through setText, which finds its view by a resource name
 * built from the field name rather than by a fixed id. The right icon is blank and disabled; its
 * handler opens DisplayEditorActivity for the same shop.
 */
package vn.com.garromex.lenovo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import java.util.List;

import vn.com.welrinix.library.core.StringUtils;
import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.data.ShopController;
import vn.com.garromex.lenovo.entites.ShopInfo;
import vn.com.garromex.lenovo.ui.YActivity;

public class ShopInfomationActivity extends YActivity implements IResultCallback
{
    final ShopController controller = new ShopController(new Handler());
    private String SHOPCODE = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_shopinfomation);
	setLeftIcon(R.drawable.ic_action_back);
	setRightIcon(R.drawable.ic_noicon);
	setRightEnabled(false);
	setTitle(getString(R.string.lable_shopinfomation));
	SHOPCODE = getIntent().getStringExtra("SHOPCODE");

	ShopInfo info = new ShopInfo();
	info.ShopCode = SHOPCODE;
	ShopInfo info1 = controller.getEntity(info, "ShopCode");

	setText("ShopCode", info1.ShopCode);
	setText("ShopName", info1.ShopName);
	setText("ShopAddress", info1.ShopAddress);
	setText("District", info1.District);
	setText("City", info1.City);
	setText("Area", info1.Area);
	setText("Region", info1.Region);
	setText("ContactName", info1.ContactName);
	setText("ContactPhone", info1.ContactPhone);
    }

    // Fills the TextView whose resource id is "lable_" + lower-cased name
    public void setText(String Name, String value)
    {
	if (!StringUtils.IsNullOrWhiteSpace(Name))
	{
	    // For example "ShopAddress" looks up the id named lable_shopaddress; getIdentifier returns
	    // 0 when no such id exists, and the value is then dropped without error.
	    int id = this.getResources().getIdentifier("lable_" + Name.toLowerCase(), "id", getPackageName());
	    if (id != 0)
	    {
		TextView view = this.findView(id);
		// Clears the placeholder hint so only the value is shown.
		view.setHint(null);
		view.setText(value);
	    }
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
	Intent intent = new Intent(this, DisplayEditorActivity.class);
	intent.putExtra("SHOPCODE", SHOPCODE);
	startActivity(intent);
	super.onRightClick();
    }

    /**
     * Required by IResultCallback; no results are handled here.
     */
    @Override
    public void done(long action, List<?> data, boolean error)
    {
    }

}
