/*
 * Reads shop rows from the per-employee database: getAll passes every Shops row to the callback as
 * ShopResult objects, and AllChannel returns the distinct channel pairs directly.
 */
package vn.com.garromex.lenovo.data;

import android.os.Handler;

import java.util.List;

import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.entites.ShopInfo;
import vn.com.garromex.lenovo.entites.ShopResult;
import vn.com.garromex.lenovo.ui.YApplication;

public class ShopController extends YDataContext
{

	public ShopController(Handler handler)
	{
		super(YApplication.getContext(), handler);
	}

	public void getAll(IResultCallback callback)
	{
		syncRawQuery(
			ShopResult.class,
			"SELECT * FROM Shops", 
			callback
		);
	}
	
	public List<ShopInfo> AllChannel()
	{
		// Only ChannelId and ChannelsName are selected, so other ShopInfo fields are not read by
		// this query.
		return select(ShopInfo.class, "SELECT DISTINCT ChannelId,ChannelsName FROM Shops");
	}
}
