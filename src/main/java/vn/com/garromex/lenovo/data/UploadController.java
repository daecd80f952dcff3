/*
 * Lists the stored records that are still waiting for upload, with one query per record kind.
 * Every query maps onto the same four-column DisplayItem shape (_id, Value, Name, Type), so the
 * results can share one list. Type is a fixed literal per query, which is how callers tell the
 * kinds apart. Most kinds require IsLocked = 1 and IsUploaded <> 1, while the PCKPI and Attendance
 * queries instead require a non-null code.
 */
package vn.com.garromex.lenovo.data;

import android.os.Handler;

import java.util.List;

import vn.com.garromex.lenovo.entites.DisplayItem;
import vn.com.garromex.lenovo.ui.YApplication;

public class UploadController extends YDataContext
{
	public UploadController(Handler handler)
	{
		super(YApplication.getContext(), handler);
	}
	public List<DisplayItem> SellOut()
	{
		// SellOut joins no other table and uses CustomerName as both Value and Name.
		return select(DisplayItem.class, 
				"SELECT s.[_id],s.[CustomerName] AS Value, s.[CustomerName] as Name, 'SELLOUT' AS Type"
				+ " FROM SellOuts AS s"
				+ " where s.[IsLocked] = 1 AND s.[IsUploaded] <> 1"
			);
	}
	public List<DisplayItem> OutOfStock()
	{
		return select(DisplayItem.class, 
				"SELECT s.[_id],s.[ShopCode] AS Value, sl.[ShopName] as Name, 'OUTOFSTOCK' AS Type"
				+ " FROM OutOfStockResult AS s"
				+ " LEFT JOIN Shops AS sl ON s.ShopCode=sl.ShopCode"
				+ " where s.[IsLocked] = 1 AND s.[IsUploaded] <> 1"
			);
	}
	public List<DisplayItem> Competitor()
	{
		return select(DisplayItem.class, 
				"SELECT s.[_id],s.[ShopCode] AS Value, sl.[ShopName] as Name, 'COMPETITOR' AS Type"
				+ " FROM CompetitorResult AS s"
				+ " LEFT JOIN Shops AS sl ON s.ShopCode=sl.ShopCode"
				+ " where s.[IsLocked] = 1 AND s.[IsUploaded] <> 1"
			);
	}
	public List<DisplayItem> SellOutPrice()
	{
		return select(DisplayItem.class, 
				"SELECT s.[_id],s.[ShopCode] AS Value, sl.[ShopName] as Name, 'SELLOUTPRICE' AS Type"
				+ " FROM SellOutPriceResult AS s"
				+ " LEFT JOIN Shops AS sl ON s.ShopCode=sl.ShopCode"
				+ " where s.[IsLocked] = 1 AND s.[IsUploaded] <> 1"
			);
	}
	public List<DisplayItem> PCKPI()
	{
		// Every row gets _id -1 and there is no DISTINCT, so an employee with three pending result
		// rows appears three times.
		return select(DisplayItem.class, 
				"SELECT -1 AS _id, r.[EmployeeCode] AS Value,e.EmployeeName AS Name,'PCKPI' AS Type"
				+ " FROM PCKPIResults r"
				+ " LEFT JOIN Employees e ON r.EmployeeCode = e.EmployeeCode"
				+ " WHERE r.EmployeeCode IS NOT NULL "
				+ " AND r.IsUploaded <> 1"
			);
	}
	public List<DisplayItem> Attendance()
	{
		// DISTINCT compares all four output columns, so repeated attendance rows with the same id
		// and shop show once; this query filters on Uploaded and ignores any lock flag.
		return select(DisplayItem.class, 
				"SELECT Distinct r.AttendantId AS _id, r.[ShopCode] AS Value,sl.ShopName AS Name,'ATTENDANCE' AS Type"
				+ " FROM Attendants r"
				+ " LEFT JOIN Shops AS sl ON r.ShopCode=sl.ShopCode"
				+ " WHERE r.ShopCode IS NOT NULL "
				+ " AND r.Uploaded <> 1"
			);
	}
}
