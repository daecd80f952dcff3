/*
 * Reads competitor lists and per-shop competitor results from the local database, and sets a lock
 * flag on competitor items. Shop codes go through DatabaseUtils.sqlEscapeString, which quotes them
 * as SQL literals, while numeric ids are concatenated directly. Each read returns its list
 * straight from the inherited select, and results are fetched first by shop and then item by item
 * through their id.
 */
package vn.com.garromex.lenovo.data;

import android.database.DatabaseUtils;
import android.os.Handler;

import java.util.List;

import vn.com.garromex.lenovo.entites.CompetitorInfo;
import vn.com.garromex.lenovo.entites.CompetitorItemResult;
import vn.com.garromex.lenovo.entites.CompetitorResultInfo;
import vn.com.garromex.lenovo.ui.YApplication;

public class CompetitorController extends YDataContext {
	public CompetitorController(Handler handler) {
		super(YApplication.getContext(), handler);
	}

	public List<CompetitorInfo> all(){
		String sql="SELECT * FROM Competitors";
		return select(CompetitorInfo.class, sql);
	}
	
	public List<CompetitorResultInfo> byShop(String ShopCode){
		String sql="SELECT cr.* FROM CompetitorResult AS cr"
				+" WHERE cr.ShopCode = "+DatabaseUtils.sqlEscapeString(ShopCode)+" AND (cr.IsLocked = 1)";
		return select(CompetitorResultInfo.class, sql);
	}
	
	/**
	 * Same locked results as byShop, narrowed to those not yet uploaded; a NULL IsUploaded is
	 * listed explicitly because NULL <> 1 never matches in SQL.
	 */
	public List<CompetitorResultInfo> byUploadShop(String ShopCode){
		String sql="SELECT cr.* FROM CompetitorResult AS cr"
				+" WHERE cr.ShopCode = "+DatabaseUtils.sqlEscapeString(ShopCode)+" AND (cr.IsLocked = 1)"
				+" AND (cr.IsUploaded IS NULL OR cr.IsUploaded <> 1)";
		return select(CompetitorResultInfo.class, sql);
	}
	
	/**
	 * The LEFT JOIN keeps items whose CompetitorID has no row in Competitors, and their
	 * CompetitorName comes back NULL.
	 */
	public List<CompetitorItemResult> byResultId(long Id){
		String sql="SELECT ri.*,c.CompetitorName FROM CompetitorResultItems AS ri"
										+ " LEFT JOIN Competitors AS c ON ri.CompetitorID = c.CompetitorID"
										+ " WHERE ri.CompetitorResultId = "+Id;
		return select(CompetitorItemResult.class, sql);
	}
	
	/**
	 * isLocked maps to 1 or 0, e.g. setLock(5, true) runs UPDATE CompetitorItems SET IsLocked=1
	 * WHERE _id=5.
	 */
	public void setLock(long id,boolean isLocked){
		String sql="UPDATE CompetitorItems SET IsLocked="+(isLocked?1:0)+" WHERE _id="+id;
		execSQL(sql);
	}
}
