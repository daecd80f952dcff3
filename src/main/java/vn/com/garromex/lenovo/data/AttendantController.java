/*
 * Reads every row of the Attendants table as AttendantInfo objects, passing the query and the
 * caller's callback to the inherited syncRawQuery.
 */
package vn.com.garromex.lenovo.data;

import android.os.Handler;

import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.entites.AttendantInfo;
import vn.com.garromex.lenovo.ui.YApplication;

public class AttendantController extends YDataContext {
	public AttendantController(Handler handler) {
		super(YApplication.getContext(), handler);
	}
	
	public void getAll(IResultCallback callback){
		String sql="SELECT * FROM Attendants";
		syncRawQuery(AttendantInfo.class, sql, callback);
	}
}
