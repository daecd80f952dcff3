/*
 * Base data context for the app's SQLite database, which ShopController and UploadController
 * extend for their select and query helpers. The database file name is built from the EmployeeCode
 * preference each time a context is constructed. Because of that, the preference must be set
 * before any context is created, or reads and writes go to another employee's file. onDbCreate
 * builds one table for each entity class. onDbUpgrade drops and rebuilds the same tables, but only
 * when upgrading from version 10 or lower. getUpload merges three pending-upload queries into a
 * single DisplayItem list.
 */
package vn.com.garromex.lenovo.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.List;

import vn.com.welrinix.library.data.DbContext;
import vn.com.garromex.lenovo.core.Preferences;
import vn.com.garromex.lenovo.entites.AttendantInfo;
import vn.com.garromex.lenovo.entites.ColorInfo;
import vn.com.garromex.lenovo.entites.CompetitorInfo;
import vn.com.garromex.lenovo.entites.CompetitorResultInfo;
import vn.com.garromex.lenovo.entites.CompetitorResultItemInfo;
import vn.com.garromex.lenovo.entites.DisplayInfo;
import vn.com.garromex.lenovo.entites.DisplayItem;
import vn.com.garromex.lenovo.entites.DisplayItemInfo;
import vn.com.garromex.lenovo.entites.EmployeeInfo;
import vn.com.garromex.lenovo.entites.EmployeeStoreInfo;
import vn.com.garromex.lenovo.entites.IMEIInfo;
import vn.com.garromex.lenovo.entites.MessengeInfo;
import vn.com.garromex.lenovo.entites.OutOfStockResultInfo;
import vn.com.garromex.lenovo.entites.OutOfStockResultItemInfo;
import vn.com.garromex.lenovo.entites.PCKPIInfo;
import vn.com.garromex.lenovo.entites.PCKPIResultInfo;
import vn.com.garromex.lenovo.entites.ProductInfo;
import vn.com.garromex.lenovo.entites.SellOutInfo;
import vn.com.garromex.lenovo.entites.SellOutPriceResultInfo;
import vn.com.garromex.lenovo.entites.SellOutPriceResultItemInfo;
import vn.com.garromex.lenovo.entites.ShopInfo;
import vn.com.garromex.lenovo.entites.WorkingPlanInfo;

public class YDataContext extends DbContext
{

	// One database file per logged-in employee
	public static String getDbName(Context context, String vName)
	{
		// Example: vName "data" with code "E01" gives "data_E01.me", so switching the stored code
		// switches the file on the next construction.
		String emp = Preferences.getString("EmployeeCode");
		return vName + "_" + emp + ".me";
	}

	public YDataContext(Context context, Handler handler)
	{
		// Every instance opens the "data" file for the current employee at the version getVersion
		// returns, with 0 passed as its second argument.
		super(context, handler, getDbName(context, "data"), getVersion(context, 0));
	}

	
	public List<DisplayItem> getUpload()
	{
		// UNION ALL needs each branch to yield the same four columns in the same order, and it
		// keeps duplicate rows. The competitor branch uses an INNER JOIN, so items without a
		// matching Competitors row are dropped, and Name carries the competitor name rather than a
		// shop name.
		return select( DisplayItem.class,
				"SELECT -1 AS _id, r.[EmployeeCode] AS Value,e.EmployeeName AS Name,'PCKPI' AS Type"
				+ " FROM PCKPIResults r"
				+ " LEFT JOIN Employees e ON r.EmployeeCode = e.EmployeeCode"
				+ " WHERE r.EmployeeCode IS NOT NULL "
				+ " AND r.IsUploaded <> 1"
				+ " UNION ALL"
				+ " SELECT s.[_id],s.[CustomerName] AS Value, s.[CustomerName] as Name, 'SELLOUT' AS Type"
				+ " FROM SellOuts AS s"
				+ " where s.[IsLocked] = 1 AND s.[IsUploaded] <> 1"
				+ " UNION ALL"
				+ " SELECT s.[_id],s.[ShopCode] AS Value, c.[CompetitorName] as Name, 'COMPETITOR' AS Type"
				+ " FROM CompetitorItems AS s"
				+ " INNER JOIN Competitors as c ON s.CompetitorID=c.CompetitorID"
				+ " where s.[IsLocked] = 1 AND s.[IsUploaded] <> 1"
				+ " "
			);
	}
	/**
	 * Creates the same 21 entity tables that onDbUpgrade rebuilds; a table added here must also be
	 * added to both lists there.
	 */
	@Override
	public void onDbCreate(SQLiteDatabase db)
	{
		createTable(ShopInfo.class, db);createTable(ProductInfo.class, db);createTable(SellOutInfo.class, db);createTable(IMEIInfo.class, db);
		createTable(AttendantInfo.class, db);createTable(DisplayInfo.class, db);createTable(DisplayItemInfo.class, db);createTable(PCKPIInfo.class, db);
		createTable(PCKPIResultInfo.class, db);createTable(EmployeeInfo.class, db);createTable(EmployeeStoreInfo.class, db);createTable(WorkingPlanInfo.class, db);
		createTable(ColorInfo.class, db);createTable(MessengeInfo.class, db);createTable(CompetitorInfo.class, db);createTable(CompetitorResultInfo.class, db);
		createTable(CompetitorResultItemInfo.class, db);createTable(SellOutPriceResultInfo.class, db);createTable(SellOutPriceResultItemInfo.class, db);
		createTable(OutOfStockResultInfo.class, db);createTable(OutOfStockResultItemInfo.class, db);

	}

	@Override
	public void onDbUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only upgrades from version 10 or lower are handled, so moving from 11 upward changes
		// nothing here. A rebuild drops every table, which loses all stored rows, including rows
		// not yet uploaded.
		if (oldVersion <= 10)
		{
			// An exception at any step ends the rebuild and is passed on, so the upgrade is rolled back
			// and the old tables stay.
			try
			{
				// Dropping comes first so that each createTable builds its table from the current
				// entity mapping, not over an old table.
				dropTable(ShopInfo.class, db);dropTable(ProductInfo.class, db);dropTable(SellOutInfo.class, db);dropTable(IMEIInfo.class, db);dropTable(AttendantInfo.class, db);dropTable(DisplayInfo.class, db);
				dropTable(DisplayItemInfo.class, db);dropTable(PCKPIInfo.class, db);dropTable(PCKPIResultInfo.class, db);dropTable(EmployeeInfo.class, db);
				dropTable(EmployeeStoreInfo.class, db);dropTable(WorkingPlanInfo.class, db);dropTable(ColorInfo.class, db);dropTable(MessengeInfo.class, db);	dropTable(CompetitorInfo.class, db);dropTable(CompetitorResultInfo.class, db);
				dropTable(CompetitorResultItemInfo.class, db);dropTable(SellOutPriceResultInfo.class, db);dropTable(SellOutPriceResultItemInfo.class, db);dropTable(OutOfStockResultInfo.class, db);dropTable(OutOfStockResultItemInfo.class, db);

				createTable(ShopInfo.class, db);createTable(ProductInfo.class, db);createTable(SellOutInfo.class, db);createTable(IMEIInfo.class, db);
				createTable(AttendantInfo.class, db);createTable(DisplayInfo.class, db);createTable(DisplayItemInfo.class, db);createTable(PCKPIInfo.class, db);
				createTable(PCKPIResultInfo.class, db);createTable(EmployeeInfo.class, db);createTable(EmployeeStoreInfo.class, db);
				createTable(WorkingPlanInfo.class, db);createTable(ColorInfo.class, db);	createTable(MessengeInfo.class, db);
				createTable(CompetitorInfo.class, db);createTable(CompetitorResultInfo.class, db);createTable(CompetitorResultItemInfo.class, db);
				createTable(SellOutPriceResultInfo.class, db);createTable(SellOutPriceResultItemInfo.class, db);createTable(OutOfStockResultInfo.class, db);createTable(OutOfStockResultItemInfo.class, db);
			}
			catch (Exception e)
			{
				throw e;
			}
		}
	}
}
