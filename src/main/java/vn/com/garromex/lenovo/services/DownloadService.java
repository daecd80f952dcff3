/*
 * Replaces the local reference tables with a fresh copy from the server on a worker thread. It
 * posts the access token and app version, parses the JSON response, and clears eight entity
 * tables. Each array present is then bound into entities and inserted in one batch. Missing or
 * empty sections, and any exception, add a line to Error. Every run ends in send, which broadcasts
 * the result and clears the DOWNLOAD preference that onHandleIntent set at the start.
 */
package vn.com.garromex.lenovo.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.welrinix.library.core.HttpUtils;
import vn.com.welrinix.library.core.StringUtils;
import vn.com.garromex.lenovo.core.Helper;
import vn.com.garromex.lenovo.core.Intents;
import vn.com.garromex.lenovo.core.Preferences;
import vn.com.garromex.lenovo.data.YDataContext;
import vn.com.garromex.lenovo.entites.ColorInfo;
import vn.com.garromex.lenovo.entites.CompetitorInfo;
import vn.com.garromex.lenovo.entites.EmployeeInfo;
import vn.com.garromex.lenovo.entites.EmployeeStoreInfo;
import vn.com.garromex.lenovo.entites.PCKPIInfo;
import vn.com.garromex.lenovo.entites.ProductInfo;
import vn.com.garromex.lenovo.entites.ShopInfo;
import vn.com.garromex.lenovo.entites.WorkingPlanInfo;

public class DownloadService extends IntentService {
	/**
	 * Collects newline-separated messages for the current run. onHandleIntent clears it at the
	 * start of each run.
	 */
	String Error="";
	public DownloadService() {
		super("DOWNLOAD");
	}
	/**
	 * DOWNLOAD is always 100, whether the run succeeded or failed. Listeners tell the two apart
	 * only by whether ERROR is present, and ERROR is added only when Error has non-blank text.
	 */
	public void send(String Error) {
		Intent intent = new Intent(Intents.ACTION_DOWNLOAD_DATA);		
		intent.putExtra("DOWNLOAD", 100);
		if(!StringUtils.IsNullOrWhiteSpace(Error)){
			intent.putExtra("ERROR", Error);
		}
		sendBroadcast(intent);
		Preferences.put("DOWNLOAD", false);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		YDataContext dataContext = new YDataContext(this, new Handler());
		// Set before any network work, so the flag stays true for the whole run until send clears
		// it.
		Preferences.put("DOWNLOAD", true);
		Map<String, String> paramaters = new HashMap<String, String>();
		paramaters.put("access_token",
				Helper.getAccessToken());
		paramaters.put("version", Helper.getVersion());
		Error="";
		try {
			// A blocking post is acceptable here because IntentService calls onHandleIntent off
			// the main thread.
			String json = HttpUtils.post("http://reports.example:1001/DownloadData.ashx",
					paramaters);
			JSONObject result = new JSONObject(json);
			JSONArray
				shops = null, 
				products = null, 
				pckpis = null, 
				employees = null, 
				employeeStore = null,
				working = null, 
				colors = null,
				Competitors = null;
			// Every table is emptied before any section is checked. A section missing from the
			// response therefore leaves its table empty, and an exception partway through leaves
			// earlier sections inserted and later ones empty.
			dataContext.deleteAll(ShopInfo.class);
			dataContext.deleteAll(ProductInfo.class);
			dataContext.deleteAll(PCKPIInfo.class);
			dataContext.deleteAll(EmployeeInfo.class);
			dataContext.deleteAll(EmployeeStoreInfo.class);
			dataContext.deleteAll(WorkingPlanInfo.class);
			dataContext.deleteAll(ColorInfo.class);
			dataContext.deleteAll(CompetitorInfo.class);
			// A key that is absent and a key whose value is JSON null both leave the array
			// variable null.
			if (result.has("Shops") && !result.isNull("Shops"))
				shops = result.getJSONArray("Shops");
			if (result.has("Products") && !result.isNull("Products"))
				products = result.getJSONArray("Products");
			if (result.has("PCKPIs") && !result.isNull("PCKPIs"))
				pckpis = result.getJSONArray("PCKPIs");
			if (result.has("Employees") && !result.isNull("Employees"))
				employees = result.getJSONArray("Employees");
			if (result.has("EmployeeStore") && !result.isNull("EmployeeStore"))
				employeeStore = result.getJSONArray("EmployeeStore");
			if (result.has("WorkingPlan") && !result.isNull("WorkingPlan"))
				working = result.getJSONArray("WorkingPlan");
			if (result.has("Colors") && !result.isNull("Colors"))
				colors = result.getJSONArray("Colors");
			if (result.has("Competitors") && !result.isNull("Competitors"))
				Competitors = result.getJSONArray("Competitors");
			// Each JSON object is bound into a new entity. The whole section is then inserted with
			// one call.
			if (shops != null && shops.length() > 0) {
				List<ShopInfo> list = new ArrayList<ShopInfo>();
				for (int i = 0; i < shops.length(); i++) {
					ShopInfo item = new ShopInfo();
					item.bindFrom(shops.getJSONObject(i));
					list.add(item);
				}
				dataContext.insert(list);
			}
			else
			{
				// Plain assignment gives the same result as appending, because Error was emptied
				// before the try.
				Error="Không tìm thấy danh sách cửa hàng.\n";
			}
			if (products != null && products.length() > 0) {
				List<ProductInfo> list = new ArrayList<ProductInfo>();
				for (int i = 0; i < products.length(); i++) {
					ProductInfo item = new ProductInfo();
					item.bindFrom(products.getJSONObject(i));
					list.add(item);
				}
				dataContext.insert(list);
			}	
			else
			{
				Error+="Không tìm thấy danh sách sản phẩm.\n";
			}
			if (pckpis != null && pckpis.length() > 0) {
				List<PCKPIInfo> list = new ArrayList<PCKPIInfo>();
				for (int i = 0; i < pckpis.length(); i++) {
					PCKPIInfo item = new PCKPIInfo();
					item.bindFrom(pckpis.getJSONObject(i));
					list.add(item);
				}
				dataContext.insert(list);
			}
			else
			{
				Error+="Không tìm thấy danh sách KPI.\n";
			}
			if (employees != null && employees.length() > 0) {
				List<EmployeeInfo> list = new ArrayList<EmployeeInfo>();
				for (int i = 0; i < employees.length(); i++) {
					EmployeeInfo item = new EmployeeInfo();
					item.bindFrom(employees.getJSONObject(i));
					list.add(item);
				}
				dataContext.insert(list);
			}	
			else
			{
				Error+="Không tìm thấy danh sách nhân viên.\n";
			}
			if (employeeStore != null && employeeStore.length() > 0) {
				List<EmployeeStoreInfo> list = new ArrayList<EmployeeStoreInfo>();
				for (int i = 0; i < employeeStore.length(); i++) {
					EmployeeStoreInfo item = new EmployeeStoreInfo();
					item.bindFrom(employeeStore.getJSONObject(i));
					list.add(item);
				}
				dataContext.insert(list);
			}else{
				Error+="Không tìm thấy danh sách phân chia của hàng.\n";
			}
			if (working != null && working.length() > 0) {
				List<WorkingPlanInfo> list = new ArrayList<WorkingPlanInfo>();
				for (int i = 0; i < working.length(); i++) {
					WorkingPlanInfo item = new WorkingPlanInfo();
					item.bindFrom(working.getJSONObject(i));
					list.add(item);
				}
				dataContext.insert(list);
			}else{
				Error+="Không tìm thấy danh sách lịch làm việc.\n";
			}
			if (Competitors != null && Competitors.length() > 0) {
				List<CompetitorInfo> list = new ArrayList<CompetitorInfo>();
				for (int i = 0; i < Competitors.length(); i++) {
					CompetitorInfo item = new CompetitorInfo();
					item.bindFrom(Competitors.getJSONObject(i));
					list.add(item);
				}
				dataContext.insert(list);
			}else{
				Error+="Không tìm thấy danh sách đối thủ.\n";
			}
			// Unlike the other sections, an empty or missing color list adds no message.
			if (colors != null && colors.length() > 0) {
				List<ColorInfo> list = new ArrayList<ColorInfo>();
				for (int i = 0; i < colors.length(); i++) {
					ColorInfo item = new ColorInfo();
					item.bindFrom(colors.getJSONObject(i));
					list.add(item);
				}
				dataContext.insert(list);
			}
		} catch (ClientProtocolException e) {
			// The message is appended, so for example a failure with message timeout adds timeout
			// and a newline. A null message appends the text null.
			Error +=e.getMessage()+"\n";
			e.printStackTrace();
		} catch (IOException e) {
			Error +=e.getMessage()+"\n";
			e.printStackTrace();
		} catch (JSONException e) {			
			Error +=e.getMessage()+"\n";
			e.printStackTrace();
		} catch (Exception e) {		
			Error +=e.getMessage()+"\n";
			e.printStackTrace();
		}
		// Reached on success and on every caught exception, so the DOWNLOAD flag is always
		// cleared.
		send(Error);
	}
}
