/*
 * Reads every row of the Products table as ProductInfo objects through syncRawQuery with the
 * caller's callback, returning the long that call gives back.
 */
package vn.com.garromex.lenovo.data;

import android.os.Handler;

import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.entites.ProductInfo;
import vn.com.garromex.lenovo.ui.YApplication;

public class ProductController extends YDataContext {
	public ProductController(Handler handler) {
		super(YApplication.getContext(), handler);
	}
	
	public long getAll(IResultCallback callback){
		String sql="SELECT * FROM Products";
		return syncRawQuery(ProductInfo.class, sql, callback);
	}
}
