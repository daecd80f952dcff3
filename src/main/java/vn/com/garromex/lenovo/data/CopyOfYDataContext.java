/*
 * Defines a database context whose SQLite file sits in the external storage root and is named
 * after the logged-in employee. The constructor derives that path through getDbName and hands it
 * to DataContext together with getVersion's result. The schema is built in onCreate, one table per
 * entity class.
 */
package vn.com.garromex.lenovo.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import vn.com.welrinix.library.data.DataContext;
import vn.com.garromex.lenovo.core.Preferences;
import vn.com.garromex.lenovo.entites.AttendantInfo;
import vn.com.garromex.lenovo.entites.DisplayInfo;
import vn.com.garromex.lenovo.entites.DisplayItemInfo;
import vn.com.garromex.lenovo.entites.EmployeeInfo;
import vn.com.garromex.lenovo.entites.EmployeeStoreInfo;
import vn.com.garromex.lenovo.entites.IMEIInfo;
import vn.com.garromex.lenovo.entites.PCKPIInfo;
import vn.com.garromex.lenovo.entites.PCKPIResultInfo;
import vn.com.garromex.lenovo.entites.ProductInfo;
import vn.com.garromex.lenovo.entites.SellOutInfo;
import vn.com.garromex.lenovo.entites.ShopInfo;
import vn.com.garromex.lenovo.entites.WorkingPlanInfo;

public class CopyOfYDataContext extends DataContext {
	/**
	 * Builds <Name>_<EmployeeCode>.me in the external storage root, e.g. Name "data" with code
	 * "E01" gives data_E01.me; the code is read from preferences each time this runs.
	 */
	public static String getDbName(Context context,String Name){
		String login=Preferences.getString("EmployeeCode");
		return new File(Environment.getExternalStorageDirectory(),Name+"_"+login+".me").getPath();
	}
	
	public CopyOfYDataContext(Context context) {
		super(context,getDbName(context,"data"), null, getVersion(context,0));
	}

	/**
	 * Creates twelve tables, one per entity class, on the db handle passed into this hook.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(ShopInfo.class,db);
		createTable(ProductInfo.class,db);
		createTable(SellOutInfo.class,db);
		createTable(IMEIInfo.class,db);
		createTable(AttendantInfo.class,db);
		createTable(DisplayInfo.class,db);
		createTable(DisplayItemInfo.class,db);
		createTable(PCKPIInfo.class,db);
		createTable(PCKPIResultInfo.class,db);
		createTable(EmployeeInfo.class,db);
		createTable(EmployeeStoreInfo.class,db);
		createTable(WorkingPlanInfo.class,db);
	}

	/**
	 * Does nothing when the version changes, so existing tables are left exactly as they were.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
