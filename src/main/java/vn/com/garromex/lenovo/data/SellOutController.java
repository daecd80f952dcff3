/*
 * Reads and updates sell-out records in the SellOuts table, and checks whether an IMEI is already
 * recorded. List queries put the newest Time first. The lock and upload flags are written as 1 or
 * 0 by _id through execSQL.
 */
package vn.com.garromex.lenovo.data;

import android.database.DatabaseUtils;
import android.os.Handler;

import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.entites.SellOutInfo;
import vn.com.garromex.lenovo.ui.YApplication;

public class SellOutController extends YDataContext {
	public SellOutController(Handler handler) {
		super(YApplication.getContext(), handler);
	}
	
	/**
	 * Looks a record up by its IMEI column; a match counts as a duplicate unless it is the record
	 * being edited, e.g. a stored match with _id 12 and exceptId 12 gives false.
	 */
	public boolean existsIMEI(String IMEI, long exceptId){
		SellOutInfo sellOut=new SellOutInfo();
		sellOut.IMEI=IMEI;
		
		sellOut=getEntity(sellOut,"IMEI");
		return sellOut!=null && sellOut._id!=exceptId;
	}
	
	public void getAll(IResultCallback callback){
		String sql="SELECT * FROM SellOuts ORDER BY Time DESC";
		syncRawQuery(SellOutInfo.class, sql, callback);
	}
	
	public void setLock(long id,boolean isLocked){
		String sql="UPDATE SellOuts SET IsLocked="+(isLocked?"1":"0")+" WHERE _id="+id;
		this.execSQL(sql);
	}
	
	public void getByShop(String ShopCode,IResultCallback callback){
		String sql="SELECT * FROM SellOuts WHERE ShopCode ="+DatabaseUtils.sqlEscapeString(ShopCode)+" ORDER BY Time DESC";
		syncRawQuery(SellOutInfo.class, sql, callback);
	}
	
	public long getById(long SellOutId, IResultCallback callback){
		String sql="SELECT * FROM SellOuts WHERE _id ="+SellOutId;
		return syncRawQuery(SellOutInfo.class, sql, callback);
	}
	
	/**
	 * Picks one record for the shop at that exact Time; when several match, ORDER BY _id DESC
	 * LIMIT 1 keeps the one with the highest _id.
	 */
	public long getBy(String ShopCode,long Time,IResultCallback callback){
		String sql="SELECT * FROM SellOuts WHERE ShopCode ="+DatabaseUtils.sqlEscapeString(ShopCode)+" AND Time="
						+Time+" ORDER BY _id DESC LIMIT 1;";
		return syncRawQuery(SellOutInfo.class,sql,callback);
	}
	/**
	 * isUploaded maps to 1 or 0, e.g. setUploaded(3, false) sets the flag to 0 on the row with _id
	 * 3.
	 */
	public void setUploaded(long id,boolean isUploaded){
		String sql="UPDATE SellOuts SET isUploaded="+(isUploaded?"1":"0")+" WHERE _id="+id;
		this.execSQL(sql);
	}
}
