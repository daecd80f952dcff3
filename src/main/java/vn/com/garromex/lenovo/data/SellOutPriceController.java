/*
 * Reads products and per-shop sell-out price results with their items, after making sure the two
 * result tables exist. The constructor checks one preference flag per table and calls createTable
 * only while that flag is unset, then sets it, so later instances skip creation. byShop and
 * byUploadShop return only locked results, and items are fetched separately by result id.
 */
package vn.com.garromex.lenovo.data;

import android.database.DatabaseUtils;
import android.os.Handler;

import java.util.List;

import vn.com.garromex.lenovo.core.Preferences;
import vn.com.garromex.lenovo.entites.ProductInfo;
import vn.com.garromex.lenovo.entites.SellOutPriceResultInfo;
import vn.com.garromex.lenovo.entites.SellOutPriceResultItem;
import vn.com.garromex.lenovo.entites.SellOutPriceResultItemInfo;
import vn.com.garromex.lenovo.ui.YApplication;

public class SellOutPriceController extends YDataContext {
	public SellOutPriceController(Handler handler) {
		super(YApplication.getContext(), handler);
		// Tables added after the first release are created once, tracked by a preference flag
		if(!Preferences.getBoolean("SellOutPriceResult")){
			// The flag is set only after createTable returns, so if creation throws, the flag
			// stays false and the next construction tries again.
			createTable(SellOutPriceResultInfo.class);
			Preferences.put("SellOutPriceResult", true);
		}
		if(!Preferences.getBoolean("SellOutPriceResultItems")){
			createTable(SellOutPriceResultItemInfo.class);
			Preferences.put("SellOutPriceResultItems", true);
		}
	}

	public List<ProductInfo> Products(){
		String sql="SELECT * FROM Products";
		return select(ProductInfo.class, sql);
	}
	
	public List<SellOutPriceResultInfo> byShop(String ShopCode){
		String sql="SELECT cr.* FROM SellOutPriceResult AS cr"
				+" WHERE cr.ShopCode = "+DatabaseUtils.sqlEscapeString(ShopCode)+" AND (cr.IsLocked = 1)";
		return select(SellOutPriceResultInfo.class, sql);
	}
	
	/**
	 * Adds the not-yet-uploaded filter to byShop and counts a NULL IsUploaded as not uploaded,
	 * since NULL <> 1 alone would never match.
	 */
	public List<SellOutPriceResultInfo> byUploadShop(String ShopCode){
		String sql="SELECT cr.* FROM SellOutPriceResult AS cr"
				+" WHERE cr.ShopCode = "+DatabaseUtils.sqlEscapeString(ShopCode)+" AND (cr.IsLocked = 1) AND (cr.IsUploaded IS NULL OR cr.IsUploaded <> 1)";
		return select(SellOutPriceResultInfo.class, sql);
	}
	
	/**
	 * Items join Products by ProductCode to add ProductName; the LEFT JOIN keeps items with no
	 * matching product and leaves ProductName NULL.
	 */
	public List<SellOutPriceResultItem> byResultId(long Id){
		String sql="SELECT ri.*,c.ProductName FROM SellOutPriceResultItems AS ri"
										+ " LEFT JOIN Products AS c ON ri.ProductCode = c.ProductCode"
										+ " WHERE ri.SellOutPriceResultId = "+Id;
		return select(SellOutPriceResultItem.class, sql);
	}
}
