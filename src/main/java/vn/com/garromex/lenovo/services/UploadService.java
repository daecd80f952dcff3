/*
 * Background service that uploads locally stored audit data of several kinds. A start command
 * carries a serializable list of requests in its "DATA" extra. Each request names a type and a key
 * (_id or Value), and the requests are queued in CACHE. A worker thread drains the queue, loading
 * the matching local rows through the data controllers. It posts them as JSON bodies or file
 * uploads and marks rows as uploaded only when the server accepts them. Connectivity is checked
 * before and during the drain; once it fails, the remaining requests are dropped. Every path ends
 * in send, which broadcasts completion with an optional error.
 */
package vn.com.garromex.lenovo.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.com.welrinix.library.core.Helper;
import vn.com.welrinix.library.core.HttpUtils;
import vn.com.welrinix.library.core.StringUtils;
import vn.com.garromex.lenovo.core.Intents;
import vn.com.garromex.lenovo.core.Preferences;
import vn.com.garromex.lenovo.data.CompetitorController;
import vn.com.garromex.lenovo.data.OutOfStockController;
import vn.com.garromex.lenovo.data.PCKPIController;
import vn.com.garromex.lenovo.data.SellOutController;
import vn.com.garromex.lenovo.data.SellOutPriceController;
import vn.com.garromex.lenovo.entites.AttendantInfo;
import vn.com.garromex.lenovo.entites.CompetitorItemResult;
import vn.com.garromex.lenovo.entites.CompetitorResultInfo;
import vn.com.garromex.lenovo.entites.CompetitorResultItemInfo;
import vn.com.garromex.lenovo.entites.DisplayItem;
import vn.com.garromex.lenovo.entites.OutOfStockResultInfo;
import vn.com.garromex.lenovo.entites.OutOfStockResultItem;
import vn.com.garromex.lenovo.entites.OutOfStockResultItemInfo;
import vn.com.garromex.lenovo.entites.PCKPIResultInfo;
import vn.com.garromex.lenovo.entites.SellOutInfo;
import vn.com.garromex.lenovo.entites.SellOutPriceResultInfo;
import vn.com.garromex.lenovo.entites.SellOutPriceResultItem;
import vn.com.garromex.lenovo.entites.SellOutPriceResultItemInfo;

public class UploadService extends Service implements Runnable {
	private PCKPIController pckpiController;
	private SellOutController controller;
	private Thread thread;
	/**
	 * Created when the service object is constructed, and shared by the per-request controllers
	 * built in run.
	 */
	private Handler handler = new Handler();
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A plain list guarded by synchronized(CACHE) wherever it is touched. The worker holds that
	 * lock for the whole drain, so requests from a later start command are added between drains.
	 */
	private final List<DisplayItem> CACHE = new ArrayList<DisplayItem>();
	private static final String NO_CONNECTION = "Không kết nối được với máy chủ. Vui lòng kiểm tra lại kết nối Internet.";

	/**
	 * A null or whitespace-only error is left off the intent. The UPLOAD preference is cleared
	 * after every broadcast, with or without an error.
	 */
	public void send(String Error) {
		Intent intent = new Intent(Intents.ACTION_UPLOAD_DATA);
		intent.putExtra("UPLOAD", 100);
		if (!StringUtils.IsNullOrWhiteSpace(Error))
			intent.putExtra("ERROR", Error);
		sendBroadcast(intent);
		Preferences.put("UPLOAD", false);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		controller = new SellOutController(new Handler());
		pckpiController=new PCKPIController(new Handler());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted sticky service receives a null intent, which ends here with a plain
		// completion broadcast.
		if (intent == null || !intent.hasExtra("DATA")) {
			send(null);
			return START_STICKY;
		}
		if (!Helper.haveInternet(getApplicationContext())) {
			send(NO_CONNECTION);
		} else {
			ArrayList<DisplayItem> data = (ArrayList<DisplayItem>) intent
					.getSerializableExtra("DATA");
			if (data != null && data.size() > 0) {
				synchronized (CACHE) {
					for (DisplayItem item : data)
						CACHE.add(item);
				}
				start();
			} else {
				send(null);
			}
			return START_STICKY;
		}
		// Reached only from the no-internet branch after send(NO_CONNECTION), so receivers get a
		// second broadcast that carries no ERROR extra.
		send(null);
		return START_STICKY;

	}

	private void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		} else if (thread.getState() == Thread.State.NEW) {
			thread.start();
		} else if (thread.getState() == Thread.State.TERMINATED) {
			thread = new Thread(this);
			thread.start();
		}
	}
	/**
	 * Used only inside run, where the CACHE lock serializes access to it.
	 */
	private final SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// Escapes a value for use inside a single-quoted SQL literal
	private static String sqlQuote(Object value) {
		// Doubles every single quote, so it's becomes it''s. A null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public void run() {
		String Error = null;
		try {
			// An unreachable server sets Error before the loop, so the first pass takes the else
			// branch, clears the queue, and reports the no-connection message.
			if (!HttpUtils.canConnect(new URL("http://ors.upload-server.example:1001/UploadData.ashx")))
				Error = NO_CONNECTION;
		} catch (MalformedURLException e) {
		}
		synchronized (CACHE) {
			while (CACHE.size() > 0) {
				// Internet is re-checked before each request, so losing the connection mid-drain
				// drops everything still queued.
				if (Error == null && Helper.haveInternet(getApplicationContext())) {
					DisplayItem item = CACHE.remove(0);
					try {
						if ("SELLOUT".equalsIgnoreCase(item.Type)) {
							
							SellOutInfo info=new SellOutInfo();
							info._id=item._id;
							// Loads the stored row by _id. When no row is found, continue skips to
							// the next queued request.
							info=controller.getEntity(info, "_id");
							if(info==null)
								continue;
							JSONObject jsonObject=info.toJSON();
							// The hash is taken before Time is rewritten, so it covers the JSON
							// with Time still in its raw millisecond form.
							int hashCode=jsonObject.toString().hashCode();
							jsonObject.remove("Time");
							jsonObject.put("Time", format.format(new Date(info.Time)));
							Map<String, String> paramaters=new HashMap<String, String>();
							paramaters.put("access_token",vn.com.garromex.lenovo.core.Helper.getAccessToken());
							paramaters.put("HashCode",hashCode+"");
							paramaters.put("TYPE","SELLOUT7");
							boolean flag = HttpUtils.uploadViaHttp("http://ors.upload-server.example:1001/UploadData.ashx", paramaters, new byte[][] { jsonObject.toString().getBytes(Charset.defaultCharset())});
							if (flag) 
								controller.setUploaded(info._id,true);
						}
						else  if ("ATTENDANCE".equalsIgnoreCase(item.Type))
						{
							try{
								SimpleDateFormat fm=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
								// Selects this shop's attendants with this AttendantId whose
								// Uploaded flag is null or below 1. Rows already sent are not
								// picked up again.
								String sql="Select * from Attendants where (Uploaded is null or Uploaded<1) AND ShopCode='"+sqlQuote(item.Value)+"' And AttendantId="+item._id;
								List<AttendantInfo> _lstAtten=controller.select(AttendantInfo.class, sql);
								if(_lstAtten!=null&&_lstAtten.size()>0)
								{
									for(AttendantInfo info:_lstAtten)
									{
										File tmpPhoto=new File(info.AttendantPhoto);
										if(tmpPhoto!=null)
										{
											Map<String, String> paramaters=new HashMap<String, String>();
											paramaters.put("access_token",vn.com.garromex.lenovo.core.Helper.getAccessToken());
											paramaters.put("TYPE","ATTENDANCE");
											paramaters.put("Time",fm.format(new Date(info.AttendantDate)));
											paramaters.put("ShopCode",info.ShopCode);
											paramaters.put("ImageType",info.AttendantType+"");
											paramaters.put("ImageUrl",info.AttendantPhoto);
											paramaters.put("ImageName",tmpPhoto.getName());
											paramaters.put("Latitude",info.Latitude+"");
											paramaters.put("Longitude",info.Longitude+"");
											paramaters.put("Accuracy",info.Accuracy+"");
											boolean flag = HttpUtils.uploadFile("http://ors.upload-server.example:1001/UploadData.ashx",paramaters, tmpPhoto);
											if(flag)
											{
												// Marks every row with the same shop and photo path,
												// not just the row read, as uploaded.
												sql="Update Attendants set Uploaded=1 where ShopCode='"+sqlQuote(info.ShopCode)+"' AND AttendantPhoto='"+sqlQuote(info.AttendantPhoto)+"'";
												controller.execSQL(sql);
											}
										}
									}
								}
							}catch(Exception e)
							{
								// Attendance errors are caught here, inside the branch, so the
								// outer catch never sees them; the drain continues either way.
								e.printStackTrace();
							}
							
						}
						else  if ("PCKPI".equalsIgnoreCase(item.Type)) {
														
							// All pending results for the employee in Value go up as one JSON
							// array, and the whole list is marked only if that single post
							// succeeds.
							List<PCKPIResultInfo> _lstPCKPI=pckpiController.getPCKPIUploadByEmployee(item.Value);
							if(_lstPCKPI!=null&&_lstPCKPI.size()!=0)
							{
								JSONArray jsonArray=new JSONArray();
								for(PCKPIResultInfo pcKpiResultInfo:_lstPCKPI)
								{
									JSONObject jsonObject=pcKpiResultInfo.toJSON();
									jsonObject.remove("Time");
									jsonObject.put("Time", format.format(new Date(pcKpiResultInfo.Time)));
									jsonArray.put(jsonObject);
								}
								Map<String, String> paramaters=new HashMap<String, String>();
								paramaters.put("access_token",vn.com.garromex.lenovo.core.Helper.getAccessToken());
								paramaters.put("TYPE","PCKPI");
								boolean flag = HttpUtils.uploadViaHttp("http://ors.upload-server.example:1001/UploadData.ashx", paramaters, new byte[][] { jsonArray.toString().getBytes(Charset.defaultCharset())});
								if (flag) 
									pckpiController.setUploaded(_lstPCKPI,true);
							}
						}	
						else if ("COMPETITOR".equalsIgnoreCase(item.Type)) {

							// Gets the shop's results that are not yet uploaded. Each result is
							// sent as its own request.
							List<CompetitorResultInfo> ret = new CompetitorController(
									handler).byUploadShop(item.Value);
							if (ret != null && ret.size() > 0) {
								for (CompetitorResultInfo info : ret) {
									List<CompetitorItemResult> lst = new CompetitorController(
											handler).byResultId(info._id);
									if (lst != null && lst.size() != 0) {
										JSONArray arr = new JSONArray();
										// Builds one row per item line by copying the result's
										// header fields and adding the item's fields. For example,
										// a result with 3 competitor lines becomes an array of 3
										// objects that repeat the same Time and header fields.
										for (CompetitorResultItemInfo full : lst) {
											JSONObject js = info.toJSON();
											js.remove("Time");
											js.put("Time", format.format(new Date(info.Time)));
											js.put("CompetitorID", full.CompetitorID + "");
											js.put("Quantity", full.Quatity);
											arr.put(js);
										}
										Map<String, String> paramaters = new HashMap<String, String>();
										paramaters.put(
												"access_token",
												vn.com.garromex.lenovo.core.Helper
														.getAccessToken());
										paramaters.put("TYPE", "COMPETITOR");
										boolean flag = HttpUtils.uploadViaHttp(
												"http://ors.upload-server.example:1001/UploadData.ashx",
												paramaters, new byte[][] { arr
														.toString().getBytes(
																Charset.defaultCharset()) });
										if (flag) {
											// The result is marked uploaded only after the server
											// accepts its whole array. A result with no item lines
											// is never sent and stays pending.
											info.IsUploaded = true;
											new CompetitorController(handler)
													.update(info);
										}
									}
								}
							}
						} else if ("OUTOFSTOCK".equalsIgnoreCase(item.Type)) {

							List<OutOfStockResultInfo> ret = new OutOfStockController(
									handler).byUploadShop(item.Value);
							if (ret != null && ret.size() > 0) {
								for (OutOfStockResultInfo info : ret) {
									List<OutOfStockResultItem> lst = new OutOfStockController(
											handler).byResultId(info._id);
									if (lst != null && lst.size() != 0) {
										JSONArray arr = new JSONArray();
										// Builds one row per product, repeating the header fields
										// and adding ProductCode, Display and InStock.
										for (OutOfStockResultItemInfo full : lst) {
											JSONObject js = info.toJSON();
											js.remove("Time");
											js.put("Time", format.format(new Date(info.Time)));
											js.put("ProductCode", full.ProductCode);
											js.put("Display", full.Display);
											js.put("InStock", full.InStock);
											arr.put(js);
										}
										Map<String, String> paramaters = new HashMap<String, String>();
										paramaters.put(
												"access_token",
												vn.com.garromex.lenovo.core.Helper
														.getAccessToken());
										paramaters
												.put("TYPE", "OUTOFSTOCK");
										boolean flag = HttpUtils.uploadViaHttp(
												"http://ors.upload-server.example:1001/UploadData.ashx",
												paramaters, new byte[][] { arr
														.toString().getBytes(
																Charset.defaultCharset()) });
										if (flag) {
											info.IsUploaded = true;
											new OutOfStockController(handler)
													.update(info);
										}
									}
								}
							}
						} else if ("SELLOUTPRICE".equalsIgnoreCase(item.Type)) {

							List<SellOutPriceResultInfo> ret = new SellOutPriceController(
									handler).byUploadShop(item.Value);
							if (ret != null && ret.size() > 0) {
								for (SellOutPriceResultInfo info : ret) {
									List<SellOutPriceResultItem> lst = new SellOutPriceController(
											handler).byResultId(info._id);
									if (lst != null && lst.size() != 0) {
										JSONArray arr = new JSONArray();
										// Builds one row per product, repeating the header fields
										// and adding ProductCode and Price.
										for (SellOutPriceResultItemInfo full : lst) {
											JSONObject js = info.toJSON();
											js.remove("Time");
											js.put("Time", format.format(new Date(info.Time)));
											js.put("ProductCode",
													full.ProductCode);
											js.put("Price", full.Price);
											arr.put(js);
										}
										Map<String, String> paramaters = new HashMap<String, String>();
										paramaters.put(
												"access_token",
												vn.com.garromex.lenovo.core.Helper
														.getAccessToken());
										paramaters.put("TYPE",
												"SELLOUTPRICE");
										boolean flag = HttpUtils.uploadViaHttp(
												"http://ors.upload-server.example:1001/UploadData.ashx",
												paramaters, new byte[][] { arr
														.toString().getBytes(
																Charset.defaultCharset()) });
										if (flag) {
											info.IsUploaded = true;
											new SellOutPriceController(handler)
													.update(info);
										}
									}
								}
							}
						}
					} catch (Exception e) {
						// A failure on one request is logged, and that request is not retried
						// because it has already been removed from the queue.
						e.printStackTrace();
					}
				} else {
					// Emptying the queue ends the while loop after this pass, and the stored Error
					// is reported by the final broadcast.
					CACHE.clear();
					Error = NO_CONNECTION;
				}
			}
		}
		send(Error);

	}

}
