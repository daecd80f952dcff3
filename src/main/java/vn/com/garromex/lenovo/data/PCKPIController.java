/*
 * Reads KPI definitions and per-shop KPI results, and saves results or flags them as uploaded.
 * KPIs form a two-level tree through ParrentID, and getAll returns only the child KPIs, each
 * carrying its parent's name and scores. saveKPI picks insert or update by first looking the
 * entity up. setUploaded issues one UPDATE for each item.
 */
package vn.com.garromex.lenovo.data;

import android.database.DatabaseUtils;
import android.os.Handler;

import java.util.List;

import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.entites.PCKPIResult;
import vn.com.garromex.lenovo.entites.PCKPIResultInfo;
import vn.com.garromex.lenovo.entites.PCKPIResultItem;
import vn.com.garromex.lenovo.ui.YApplication;

public class PCKPIController extends YDataContext {

	public PCKPIController(Handler handler) {
		super(YApplication.getContext(), handler);
	}
	
	/**
	 * Each child row takes KPIScores and GroupName from its parent through correlated subqueries,
	 * and ordering by ParrentID keeps the children of one group together.
	 */
	public long getAll(IResultCallback callback){
		String sql="SELECT PCKPIId,KPIName,(SELECT t1.KPIScores FROM PCKPIs AS t1 WHERE t1.PCKPIId = p.ParrentID) AS KPIScores,"
			+"(SELECT t1.KPIName FROM PCKPIs AS t1 WHERE t1.PCKPIId= p.ParrentID) AS GroupName"
			+" FROM PCKPIs AS p WHERE ParrentID IS NOT NULL ORDER BY ParrentID";
		return syncRawQuery(PCKPIResult.class, sql, callback);
	}
	
	/**
	 * The LEFT JOINs add employee, shop and KPI names, left NULL when unmatched; rows without an
	 * EmployeeCode are skipped.
	 */
	public void getResult(String ShopCode,IResultCallback callback){
		String sql="SELECT t1.*,t2.EmployeeName,t3.ShopName,t4.KPIName FROM PCKPIResults AS t1"
				+" LEFT JOIN Employees AS t2 ON t1.EmployeeCode = t2.EmployeeCode"
				+" LEFT JOIN Shops AS t3 ON t1.ShopCode=t3.ShopCode"
				+" LEFT JOIN PCKPIs AS t4 ON t1.PCKPIId=t4.PCKPIId"
				+ " WHERE t1.ShopCode=@ShopCode AND t1.EmployeeCode IS NOT NULL";
		sql=sql.replace("@ShopCode", DatabaseUtils.sqlEscapeString(ShopCode));
		syncRawQuery(PCKPIResultItem.class, sql, callback);
	}
	
	public List<PCKPIResultInfo> getPCKPIUploadByEmployee(String EmployeeCode){
		String sql="SELECT * FROM PCKPIResults WHERE EmployeeCode=@EmployeeCode AND IsUploaded<> 1";
		sql=sql.replace("@EmployeeCode", DatabaseUtils.sqlEscapeString(EmployeeCode));
		return select(PCKPIResultInfo.class, sql);
	}

	/**
	 * The lookup on the incoming object decides the path: no stored match means insert, otherwise
	 * update overwrites the stored row.
	 */
	public void saveKPI(PCKPIResultInfo pckpiResultInfo) {
		PCKPIResultInfo old=this.getEntity(pckpiResultInfo);
		if(old==null){
			insert(pckpiResultInfo);
		}else{
			update(pckpiResultInfo);
		}
	}
	
	/**
	 * A null list does nothing and an empty list runs no statements; each item is flagged by its
	 * _id.
	 */
	public void setUploaded(List<PCKPIResultInfo> items,boolean isUploaded){
		if(items!=null)
			for (PCKPIResultInfo pckpiResultInfo : items) {
				execSQL("UPDATE PCKPIResults SET IsUploaded="+(isUploaded?"1":"0")+" WHERE _id="+pckpiResultInfo._id);
			}
	}
}
