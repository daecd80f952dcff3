/*
 * Queries and updates display records and their photo items in the Displays and DisplayItems
 * tables. SQL is written with @ placeholders, which String.replace swaps for an escaped shop code
 * or a numeric id. Callback methods return the long from syncRawQuery, and list methods return
 * rows from select. A display's IsLocked flag and each item's Uploaded flag together decide what
 * isUpload reports.
 */
package vn.com.garromex.lenovo.data;

import android.database.DatabaseUtils;
import android.os.Handler;

import java.util.List;

import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.entites.DisplayInfo;
import vn.com.garromex.lenovo.entites.DisplayItemInfo;
import vn.com.garromex.lenovo.ui.YApplication;

public class DisplayController extends YDataContext {

	public DisplayController(Handler handler) {
		super(YApplication.getContext(), handler);
	}
	
	public long getByShop(String ShopCode,IResultCallback callback){
		String sql="SELECT * FROM Displays WHERE ShopCode=@ShopCode ORDER BY Time DESC";
		// replace swaps every occurrence of the placeholder; sqlEscapeString wraps the code in
		// single quotes and doubles inner quotes, e.g. O'Ha becomes 'O''Ha'.
		sql=sql.replace("@ShopCode", DatabaseUtils.sqlEscapeString(ShopCode));
		return syncRawQuery(DisplayInfo.class, sql, callback);
	}
	
	public List<DisplayInfo> getLocked(){
		String sql="SELECT * FROM Displays WHERE IsLocked = 1";
		return select(DisplayInfo.class, sql);
	}
	
	public void setLocked(long DisplayId,boolean isLocked){
		String sql="UPDATE Displays SET IsLocked="+(isLocked?"1":"0")+" WHERE _id=@DisplayId";
		sql=sql.replace("@DisplayId", DisplayId+"");
		execSQL(sql);
	}
	
	public long get(long DisplayId,IResultCallback callback){
		String sql="SELECT * FROM Displays WHERE _id=@DisplayId";
		sql=sql.replace("@DisplayId", DisplayId+"");
		return syncRawQuery(DisplayInfo.class, sql, callback);
	}
	
	/**
	 * True when at least one locked display has an item whose Uploaded is NULL or not 1; LIMIT 1
	 * stops at the first such row, and a null or empty list gives false.
	 */
	public boolean isUpload(){
		String sql="select d.* from Displays as d"
				+" inner join DisplayItems as di on d._id = di.DisplayId"
				+" where d.IsLocked = 1 and (di.Uploaded IS NULL OR di.Uploaded <> 1) LIMIT 1";
		List<DisplayInfo> list=select(DisplayInfo.class, sql);
		return list!=null && list.size()>0;
	}
	
	public long getItems(long DisplayId,IResultCallback callback){
		String sql="SELECT * FROM DisplayItems WHERE DisplayId=@DisplayId ORDER BY Time DESC";
		sql=sql.replace("@DisplayId", DisplayId+"");
		return syncRawQuery(DisplayItemInfo.class, sql, callback);
	}
	
	/**
	 * Unlike the callback overload, this one has no ORDER BY, so rows come back in whatever order
	 * SQLite yields.
	 */
	public List<DisplayItemInfo> getItems(long DisplayId){
		String sql="SELECT * FROM DisplayItems WHERE DisplayId=@DisplayId";
		sql=sql.replace("@DisplayId", DisplayId+"");
		return select(DisplayItemInfo.class, sql);
	}
	
	public List<DisplayItemInfo> getUpload(long DisplayId){
		String sql="SELECT * FROM DisplayItems WHERE DisplayId=@DisplayId AND (Uploaded IS NULL OR Uploaded <> 1)";
		sql=sql.replace("@DisplayId", DisplayId+"");
		return select(DisplayItemInfo.class, sql);
	}
	
	/**
	 * Rows are matched by ImagePath, so every item sharing that path is updated; the statement
	 * runs through syncExecSQL with a null callback.
	 */
	public void setItemUpload(String ImagePath,boolean isUploaded){
		String sql="UPDATE DisplayItems SET Uploaded="+(isUploaded?1:0)+" WHERE ImagePath="+DatabaseUtils.sqlEscapeString(ImagePath);
		syncExecSQL(sql, null);
	}
	
}
