/*
 * Serves HTTP on two loopback ports. Non-POST requests get a plain OK, and POST bodies and text
 * parts are merged into one parameter map. login.ashx maps a random token to an employee code, and
 * every other endpoint rejects a request without a known token. Uploads live only in static maps
 * keyed by TYPE, and the sell-out reports, the IMEI check and the message statuses are built from
 * those records, so they are lost when the JVM ends. start() must run before any request, and a
 * second call returns at once.
 */
package vn.com.garromex.stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

/**
 * The company server's stand-in: a small working replacement of login.ashx, DownloadData.ashx,
 * UploadData.ashx and Messenger.ashx, answering from its data file (system property stub.data,
 * default stubs/data.json) and from what the app uploaded. It listens on 127.0.0.1 ports 1001 and
 * 80; stubs/hosts points the server names at this machine. It runs in the app's JVM: call start().
 */
public class CompanyServer {
	private static JSONObject DATA;
	private static final Map<String, String> TOKENS = new HashMap<String, String>();
	private static final Map<String, List<JSONObject>> STORED = new HashMap<String, List<JSONObject>>();

	public static synchronized void start() {
		if (DATA != null)
			return;
		try {
			String path = System.getProperty("stub.data", "stubs/data.json");
			DATA = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			for (int port : new int[] { 1001, 80 }) {
				new NanoHTTPD("127.0.0.1", port) {
					@Override
					public Response serve(IHTTPSession session) {
						return answer(session);
					}
				}.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
			}
		} catch (Exception e) {
			DATA = null;
			throw new RuntimeException(e);
		}
	}

	// Records stored by UploadData.ashx under their TYPE (SELLOUT7, PCKPI, COMPETITOR, OUTOFSTOCK,
	// SELLOUTPRICE, ATTENDANCE, IMAGE, DISPLAY) and message statuses under MESSENGER; each carries
	// UploadedBy, the uploader's EmployeeCode.
	public static synchronized List<JSONObject> stored(String type) {
		List<JSONObject> list = STORED.get(type);
		return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
	}

	private static synchronized Response answer(IHTTPSession session) {
		try {
			if (session.getMethod() != NanoHTTPD.Method.POST)
				return text(Status.OK, "OK");
			// Text parts and form fields are UTF-8; nanohttpd reads them in the request's charset.
			String type = session.getHeaders().get("content-type");
			if (type != null && !type.toLowerCase().contains("charset"))
				session.getHeaders().put("content-type", type + "; charset=UTF-8");
			Map<String, String> files = new HashMap<String, String>();
			session.parseBody(files);
			Map<String, String> p = new HashMap<String, String>(session.getParms());
			// A part sent with its own Content-Type lands in a temporary file.
			for (Map.Entry<String, String> f : files.entrySet())
				if (!"file".equals(f.getKey()))
					p.put(f.getKey(), new String(Files.readAllBytes(Paths.get(f.getValue())), StandardCharsets.UTF_8));
			String uri = session.getUri().toLowerCase();
			if (uri.endsWith("/login.ashx"))
				return login(p);
			String me = TOKENS.get(p.get("access_token"));
			if (me == null)
				return text(Status.FORBIDDEN, "Unknown access_token");
			if (uri.endsWith("/downloaddata.ashx"))
				return download(me, p);
			if (uri.endsWith("/uploaddata.ashx"))
				return upload(me, p, files.get("file"));
			if (uri.endsWith("/messenger.ashx"))
				return messenger(me, p);
			return text(Status.NOT_FOUND, "Not found");
		} catch (Exception e) {
			return text(Status.BAD_REQUEST, String.valueOf(e));
		}
	}

	private static Response login(Map<String, String> p) throws Exception {
		for (JSONObject e : list("Employees")) {
			if (e.getString("LoginName").equalsIgnoreCase(String.valueOf(p.get("username")))
					&& e.getString("Password").equals(p.get("password"))) {
				String token = UUID.randomUUID().toString();
				TOKENS.put(token, e.getString("EmployeeCode"));
				return json(employee(e).put("access_token", token));
			}
		}
		return json(new JSONObject().put("Message", "Sai tên đăng nhập hoặc mật khẩu."));
	}

	private static Response download(String me, Map<String, String> p) throws Exception {
		String function = p.get("FUNCTION");
		if ("CHECKIMEI".equalsIgnoreCase(function)) {
			for (JSONObject o : stored("SELLOUT7"))
				if (!o.optString("IMEI").isEmpty() && o.optString("IMEI").equals(p.get("IMEI")))
					return text(Status.OK, "1");
			return text(Status.OK, "0");
		}
		if ("SELLOUT".equalsIgnoreCase(function))
			return json(sellOut(p.get("EmployeeCode"), p.get("ChannelId")));
		if ("SELLOUTMODELBYSHOP".equalsIgnoreCase(function))
			return json(modelByShop(p.get("ShopCode")));

		List<String> team = team(me);
		JSONArray shops = new JSONArray(), employees = new JSONArray(), links = new JSONArray();
		for (JSONObject l : list("EmployeeStore"))
			if (team.contains(l.getString("EmployeeCode")))
				links.put(l);
		for (JSONObject s : list("Shops"))
			for (JSONObject l : list("EmployeeStore"))
				if (me.equals(l.getString("EmployeeCode")) && s.getString("ShopCode").equals(l.getString("ShopCode")))
					shops.put(s);
		for (JSONObject e : list("Employees"))
			if (team.contains(e.getString("EmployeeCode")))
				employees.put(employee(e));
		return json(new JSONObject().put("Shops", shops).put("Employees", employees).put("EmployeeStore", links)
				.put("WorkingPlan", workingPlan(team)).put("Products", DATA.getJSONArray("Products"))
				.put("PCKPIs", DATA.getJSONArray("PCKPIs")).put("Colors", DATA.getJSONArray("Colors"))
				.put("Competitors", DATA.getJSONArray("Competitors")));
	}

	// This month's plan of each template: Week holds the codes for Monday..Sunday.
	private static JSONArray workingPlan(List<String> team) throws Exception {
		JSONArray result = new JSONArray();
		Calendar calendar = Calendar.getInstance();
		int max = calendar.getActualMaximum(Calendar.DATE);
		for (JSONObject t : list("WorkingPlan")) {
			if (!team.contains(t.getString("EmployeeCode")))
				continue;
			JSONObject plan = new JSONObject().put("_id", result.length() + 1)
					.put("Year", calendar.get(Calendar.YEAR)).put("Month", calendar.get(Calendar.MONTH) + 1)
					.put("EmployeeCode", t.getString("EmployeeCode")).put("ShopCode", t.getString("ShopCode"));
			for (int day = 1; day <= max; day++) {
				calendar.set(Calendar.DATE, day);
				plan.put("DAY" + day, t.getJSONArray("Week").getString((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
			}
			result.put(plan);
		}
		return result;
	}

	// Per category: the month's sold quantity of the employee and their staff against the targets.
	private static JSONArray sellOut(String employeeCode, String channelId) throws Exception {
		Map<String, double[]> rows = new TreeMap<String, double[]>();
		for (JSONObject t : list("Targets"))
			if (t.getString("EmployeeCode").equals(employeeCode) && (channelId == null || channelId.equals(t.optString("ChannelId"))))
				row(rows, t.getString("CategoryCode"))[1] += t.getDouble("Target");
		List<String> team = team(employeeCode);
		for (JSONObject o : monthSellOuts())
			if (team.contains(o.getString("UploadedBy"))
					&& (channelId == null || channelId.equals(find("Shops", "ShopCode", o.getString("ShopCode")).optString("ChannelId"))))
				row(rows, category(o))[0] += o.optInt("Quantity", 1);
		JSONArray result = new JSONArray();
		double[] total = new double[2];
		for (Map.Entry<String, double[]> e : rows.entrySet()) {
			result.put(reportItem(1, e.getKey(), e.getValue()));
			total[0] += e.getValue()[0];
			total[1] += e.getValue()[1];
		}
		return result.put(reportItem(2, "TOTAL", total));
	}

	private static double[] row(Map<String, double[]> rows, String key) {
		if (!rows.containsKey(key))
			rows.put(key, new double[2]);
		return rows.get(key);
	}

	private static JSONObject reportItem(int type, String name, double[] value) throws Exception {
		return new JSONObject().put("Type", type).put("ItemName", name).put("Actual", value[0]).put("Target", value[1])
				.put("Percent", value[1] > 0 ? (int) Math.round(value[0] * 100 / value[1]) : 0);
	}

	// The shop's sales of this month by product, with a subtotal per category and a grand total.
	private static JSONArray modelByShop(String shopCode) throws Exception {
		Map<String, Map<String, Double>> categories = new TreeMap<String, Map<String, Double>>();
		for (JSONObject o : monthSellOuts()) {
			if (!o.getString("ShopCode").equals(shopCode))
				continue;
			String category = category(o);
			if (!categories.containsKey(category))
				categories.put(category, new TreeMap<String, Double>());
			Map<String, Double> products = categories.get(category);
			Double sum = products.get(o.getString("ProductCode"));
			products.put(o.getString("ProductCode"), (sum == null ? 0 : sum) + o.optInt("Quantity", 1));
		}
		JSONArray result = new JSONArray();
		double total = 0;
		for (Map.Entry<String, Map<String, Double>> c : categories.entrySet()) {
			double subtotal = 0;
			for (Map.Entry<String, Double> e : c.getValue().entrySet()) {
				result.put(new JSONObject().put("ProductCode", e.getKey()).put("CategoryCode", c.getKey())
						.put("Actual", e.getValue()).put("ShopCode", shopCode));
				subtotal += e.getValue();
			}
			result.put(new JSONObject().put("CategoryCode", c.getKey() + "_SUBTOTAL").put("Actual", subtotal).put("ShopCode", shopCode));
			total += subtotal;
		}
		return result.put(new JSONObject().put("CategoryCode", "Y_TOTAL").put("Actual", total).put("ShopCode", shopCode));
	}

	// Uploaded sales (not no-sale records) dated this month.
	private static List<JSONObject> monthSellOuts() throws Exception {
		String month = new SimpleDateFormat("yyyyMM").format(new Date());
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject o : stored("SELLOUT7"))
			if (!o.optBoolean("NoSell") && String.valueOf(o.getInt("Date")).startsWith(month))
				result.add(o);
		return result;
	}

	private static String category(JSONObject sellOut) throws Exception {
		return find("Products", "ProductCode", sellOut.getString("ProductCode")).optString("CategoryCode", "OTHER");
	}

	private static Response upload(String me, Map<String, String> p, String file) throws Exception {
		String type = String.valueOf(p.get("TYPE"));
		if ("SELLOUT7".equals(type)) {
			JSONObject o = new JSONObject(p.get("data0"));
			o.getString("ShopCode");
			o.getInt("Date");
			store(type, me, o);
		} else if ("PCKPI".equals(type) || "COMPETITOR".equals(type) || "OUTOFSTOCK".equals(type) || "SELLOUTPRICE".equals(type)) {
			JSONArray a = new JSONArray(p.get("data0"));
			if (a.length() == 0)
				return text(Status.BAD_REQUEST, "Empty");
			for (int i = 0; i < a.length(); i++)
				a.getJSONObject(i).getString("ShopCode");
			for (int i = 0; i < a.length(); i++)
				store(type, me, a.getJSONObject(i));
		} else if ("DISPLAY".equals(type)) {
			if (p.get("ShopCode") == null)
				return text(Status.BAD_REQUEST, "No ShopCode");
			long id = stored(type).size() + 1;
			store(type, me, fields(p).put("DisplayId", id));
			return text(Status.OK, String.valueOf(id));
		} else if ("ATTENDANCE".equals(type) || "IMAGE".equals(type)) {
			if (file == null || ("ATTENDANCE".equals(type) ? p.get("ShopCode") == null
					: find("DISPLAY", "DisplayId", p.get("DisplayId")).length() == 0))
				return text(Status.BAD_REQUEST, "Incomplete");
			store(type, me, fields(p).put("FileName", p.get("file")).put("FileSize", new File(file).length()));
		} else
			return text(Status.BAD_REQUEST, "Unknown TYPE");
		return text(Status.OK, "OK");
	}

	// A JSON array of {MessageId, Status} records the statuses; otherwise the employee's messages.
	private static Response messenger(String me, Map<String, String> p) throws Exception {
		if (p.containsKey("data0")) {
			JSONArray a = new JSONArray(p.get("data0"));
			for (int i = 0; i < a.length(); i++)
				store("MESSENGER", me, new JSONObject().put("MessageId", a.getJSONObject(i).getLong("MessageId"))
						.put("Status", a.getJSONObject(i).getInt("Status")));
			return text(Status.OK, "OK");
		}
		JSONArray result = new JSONArray();
		for (JSONObject m : list("Messages")) {
			if (!me.equals(m.getString("EmployeeCode")))
				continue;
			JSONObject o = new JSONObject(m.toString());
			for (JSONObject s : stored("MESSENGER"))
				if (s.getLong("MessageId") == o.getLong("MessageId"))
					o.put("Status", s.getInt("Status"));
			result.put(o);
		}
		return json(new JSONObject().put("Result", result));
	}

	private static void store(String type, String me, JSONObject o) throws Exception {
		if (!STORED.containsKey(type))
			STORED.put(type, new ArrayList<JSONObject>());
		STORED.get(type).add(o.put("UploadedBy", me));
	}

	private static JSONObject fields(Map<String, String> p) throws Exception {
		JSONObject o = new JSONObject();
		for (Map.Entry<String, String> e : p.entrySet())
			if (!"access_token".equals(e.getKey()) && !"TYPE".equals(e.getKey()) && !"file".equals(e.getKey()))
				o.put(e.getKey(), e.getValue());
		return o;
	}

	// The employee and the staff whose ParentCode is theirs.
	private static List<String> team(String employeeCode) throws Exception {
		List<String> result = new ArrayList<String>();
		result.add(employeeCode);
		for (JSONObject e : list("Employees"))
			if (String.valueOf(employeeCode).equals(e.optString("ParentCode")))
				result.add(e.getString("EmployeeCode"));
		return result;
	}

	private static JSONObject employee(JSONObject e) throws Exception {
		JSONObject o = new JSONObject(e.toString());
		o.remove("Password");
		return o;
	}

	// The first record of a data list (or of a stored type) whose key has that value, else {}.
	private static JSONObject find(String name, String key, String value) throws Exception {
		for (JSONObject o : DATA.has(name) ? list(name) : stored(name))
			if (o.optString(key).equals(value))
				return o;
		return new JSONObject();
	}

	private static List<JSONObject> list(String name) throws Exception {
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONArray a = DATA.getJSONArray(name);
		for (int i = 0; i < a.length(); i++)
			result.add(a.getJSONObject(i));
		return result;
	}

	private static Response json(Object o) {
		return text(Status.OK, o.toString(), "application/json; charset=UTF-8");
	}

	private static Response text(Status status, String body) {
		return text(status, body, "text/plain; charset=UTF-8");
	}

	private static Response text(Status status, String body, String mime) {
		return NanoHTTPD.newFixedLengthResponse(status, mime, body);
	}
}
