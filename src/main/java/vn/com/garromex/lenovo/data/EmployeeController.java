/*
 * Reads employee and working-plan data by joining Employees, EmployeeStore, WorkingPlan and Shops,
 * and each query leaves out one given employee code. getChildren first loads the given employee
 * through getEntity. Only if that employee is found does it query employees exactly one level
 * deeper by Levels. Otherwise it returns -1 without running a query.
 */
package vn.com.garromex.lenovo.data;

import android.database.DatabaseUtils;
import android.os.Handler;
import android.util.Log;

import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.entites.EmployeeInfo;
import vn.com.garromex.lenovo.entites.WorkingPlanResult;
import vn.com.garromex.lenovo.entites.WorkingPlanResult1;
import vn.com.garromex.lenovo.ui.YApplication;

public class EmployeeController extends YDataContext {
	public EmployeeController(Handler handler) {
		super(YApplication.getContext(), handler);
	}
	
	/**
	 * The joins require the employee to be assigned to the shop in EmployeeStore and also to have
	 * a WorkingPlan row for that same shop; DISTINCT drops repeated name-plus-plan rows.
	 */
	public void getByShop(String ShopCode,String notThisEmployeeCode,IResultCallback callback){
		String sql="SELECT DISTINCT e.EmployeeName,wl.* FROM Employees e"
				+" INNER JOIN EmployeeStore es ON e.EmployeeCode = es.EmployeeCode"
				+" INNER JOIN WorkingPlan wl ON e.EmployeeCode = wl.EmployeeCode AND wl.ShopCode="+DatabaseUtils.sqlEscapeString(ShopCode)
				+" WHERE es.ShopCode="+DatabaseUtils.sqlEscapeString(ShopCode)
				+" AND e.EmployeeCode<>"+DatabaseUtils.sqlEscapeString(notThisEmployeeCode);
		syncRawQuery(WorkingPlanResult.class, sql, callback);
	}
	
	/**
	 * Spans all shops: the inner join keeps only plans whose employee has some EmployeeStore row,
	 * and the LEFT JOINs leave EmployeeName or ShopName NULL when nothing matches.
	 */
	public void getByShop(String notThisEmployeeCode,IResultCallback callback){
		String sql="SELECT DISTINCT s.ShopName,e.EmployeeName,wl.* FROM WorkingPlan wl"
				+" INNER JOIN EmployeeStore es ON wl.EmployeeCode = es.EmployeeCode"
				+" LEFT JOIN Employees e ON e.EmployeeCode = wl.EmployeeCode"
				+" LEFT JOIN Shops s ON wl.ShopCode=s.ShopCode"
				+" WHERE wl.EmployeeCode<>@EmployeeCode";
		sql=sql.replace("@EmployeeCode", DatabaseUtils.sqlEscapeString(notThisEmployeeCode));
		syncRawQuery(WorkingPlanResult1.class, sql, callback);
	}
	
	public long getChildren(String EmployeeCode,IResultCallback callback){
		EmployeeInfo employee=new EmployeeInfo();
		employee.EmployeeCode=EmployeeCode;
		// The probe object carries only EmployeeCode; a null result means no stored employee
		// matched it.
		EmployeeInfo result=this.getEntity(employee);
		long length=-1;
		if(result!=null){
			String sql="SELECT DISTINCT e.* FROM Employees e "
					+" WHERE  e.EmployeeCode <>@EmployeeCode AND e.Levels="+(result.Levels+1);
			sql=sql.replace("@EmployeeCode", DatabaseUtils.sqlEscapeString(EmployeeCode));
			Log.i("getChildren", sql);
			length=syncRawQuery(EmployeeInfo.class, sql, callback);
		}
		return length;
	}
	
	/**
	 * Same level rule as the other overload, further limited to employees assigned to ShopCode
	 * through EmployeeStore.
	 */
	public long getChildren(String EmployeeCode,String ShopCode,IResultCallback callback){
		EmployeeInfo employee=new EmployeeInfo();
		employee.EmployeeCode=EmployeeCode;
		EmployeeInfo result=this.getEntity(employee);
		long length=-1;
		if(result!=null){
			String sql="SELECT DISTINCT e.* FROM Employees e INNER JOIN EmployeeStore es ON e.EmployeeCode = es.EmployeeCode"
					+" WHERE es.ShopCode="+DatabaseUtils.sqlEscapeString(ShopCode)
					+" AND e.EmployeeCode <>"+DatabaseUtils.sqlEscapeString(EmployeeCode)
					+" AND e.Levels="+(result.Levels+1);
			length=syncRawQuery(EmployeeInfo.class, sql, callback);
		}
		return length;
	}
}
