/*
 * Lists messages, reads those with Status 1, and writes a message's status in the Messenger table;
 * both reads put the highest MessageId first.
 */
package vn.com.garromex.lenovo.data;

import android.os.Handler;

import java.util.List;

import vn.com.welrinix.library.data.IResultCallback;
import vn.com.garromex.lenovo.entites.MessengeInfo;
import vn.com.garromex.lenovo.ui.YApplication;

public class MessengerController extends YDataContext {
	public MessengerController(Handler handler) {
		super(YApplication.getContext(), handler);
	}

	
	
	public void listMessager(IResultCallback callback) {
		String sql="SELECT MessageId,MessageTitle,Status FROM Messenger ORDER BY MessageId DESC";
		syncRawQuery(MessengeInfo.class, sql, callback);
	}
	/**
	 * Only MessageId and Status are selected, so other fields of the returned MessengeInfo objects
	 * are not read from the table.
	 */
	public List<MessengeInfo>getStatus(){
		String sql="SELECT MessageId,Status FROM Messenger WHERE Status=1 ORDER BY MessageId DESC";
		
		return select(MessengeInfo.class,sql);
	}
	/**
	 * status goes in as a raw integer, e.g. setStatus(7, 0) runs UPDATE Messenger SET Status=0
	 * WHERE MessageId=7.
	 */
	public void setStatus( long MessageId,int  status) {
		String sql="UPDATE Messenger SET Status="+status+" WHERE MessageId="+MessageId;
		syncExecSQL(sql, null);
	}
}
