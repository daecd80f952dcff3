/*
 * Reads the product list and per-shop out-of-stock results together with their items, and every
 * method returns its list from the inherited select. A shop's results are listed only when
 * IsLocked is 1. The items for each result are then fetched separately by that result's id.
 */
package vn.com.garromex.lenovo.data;

import android.database.DatabaseUtils;
import android.os.Handler;

import java.util.List;

import vn.com.garromex.lenovo.entites.OutOfStockResultInfo;
import vn.com.garromex.lenovo.entites.OutOfStockResultItem;
import vn.com.garromex.lenovo.entites.ProductInfo;
import vn.com.garromex.lenovo.ui.YApplication;

public class OutOfStockController extends YDataContext {
	public OutOfStockController(Handler handler) {
		super(YApplication.getContext(), handler);
	}

	public List<ProductInfo> Products(){
		String sql="SELECT * FROM Products";
		return select(ProductInfo.class, sql);
	}
	
	public List<OutOfStockResultInfo> byShop(String ShopCode){
		String sql="SELECT cr.* FROM OutOfStockResult AS cr"
				+" WHERE cr.ShopCode = "+DatabaseUtils.sqlEscapeString(ShopCode)+" AND (cr.IsLocked = 1)";
		return select(OutOfStockResultInfo.class, sql);
	}
	
	/**
	 * Locked results not yet uploaded; a NULL IsUploaded is included explicitly because comparing
	 * NULL with <> 1 never matches.
	 */
	public List<OutOfStockResultInfo> byUploadShop(String ShopCode){
		String sql="SELECT cr.* FROM OutOfStockResult AS cr"
				+" WHERE cr.ShopCode = "+DatabaseUtils.sqlEscapeString(ShopCode)+" AND (cr.IsLocked = 1)"
				+" AND (cr.IsUploaded IS NULL OR cr.IsUploaded <> 1)";
		return select(OutOfStockResultInfo.class, sql);
	}
	
	/**
	 * Each item gets its ProductName through ProductCode; the LEFT JOIN keeps items with no
	 * matching product and leaves ProductName NULL.
	 */
	public List<OutOfStockResultItem> byResultId(long Id){
		String sql="SELECT ri.*,c.ProductName FROM OutOfStockResultItems AS ri"
										+ " LEFT JOIN Products AS c ON ri.ProductCode = c.ProductCode"
										+ " WHERE ri.OutOfStockResultId = "+Id;
		return select(OutOfStockResultItem.class, sql);
	}
}
