/*
 * Makes server calls over two HTTP stacks. canConnect uses HttpURLConnection and counts only a 200
 * answer. The posts use an Apache client that is built fresh for each call and closed after it.
 * post form-encodes the map as UTF-8 and returns the body. The upload methods build a UTF-8
 * multipart form through form, add their binary parts, and finish in send, which reports true only
 * for status 200. canConnect turns an IOException into false; the other methods throw it to the
 * caller.
 */
package vn.com.welrinix.library.core;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP calls to the server: a reachability test, form posts and multipart uploads.
 */
public class HttpUtils {

	/**
	 * In milliseconds; it applies to both the connect and the read of canConnect's connection
	 * only.
	 */
	private static final int TIMEOUT = 15000;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static boolean canConnect(URL url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			try {
				// getResponseCode sends the request, so any status other than 200, such as 204 or
				// 404, gives false instead of an exception.
				return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Posts the parameters as a form and returns the answer's body.
	 */
	public static String post(String url, Map<String, String> params) throws ClientProtocolException, IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		HttpPost request = new HttpPost(url);
		request.setEntity(new UrlEncodedFormEntity(pairs, UTF8));
		CloseableHttpClient client = createClient();
		try {
			HttpResponse response = client.execute(request);
			// The body is returned whatever the status, so a caller has to tell an error page from
			// a normal answer by its content.
			return EntityUtils.toString(response.getEntity(), UTF8);
		} finally {
			// Each call builds its own client, so closing it here ends that call's connection.
			client.close();
		}
	}

	/**
	 * Sends the parameters and the file as one multipart form; true when the server took it.
	 */
	public static boolean uploadFile(String url, Map<String, String> params, File file) throws IOException {
		MultipartEntityBuilder builder = form(params);
		// The part is named "file", and its filename is the file's own name, e.g. photo.jpg.
		builder.addBinaryBody("file", file, ContentType.APPLICATION_OCTET_STREAM, file.getName());
		return send(url, builder.build());
	}

	/**
	 * Sends the parameters and each body (as parts data0, data1, ...) as one multipart form.
	 */
	public static boolean uploadViaHttp(String url, Map<String, String> params, byte[][] bodies) throws IOException {
		MultipartEntityBuilder builder = form(params);
		for (int i = 0; i < bodies.length; i++) {
			// Parts are numbered from 0 in array order, so two bodies become data0 (data0.json)
			// and data1 (data1.json), both sent as application/json.
			builder.addBinaryBody("data" + i, bodies[i], ContentType.APPLICATION_JSON, "data" + i + ".json");
		}
		return send(url, builder.build());
	}

	/**
	 * A plain http client: android's own copies of some org.apache.http.conn classes break the
	 * default client's TLS set-up.
	 */
	private static CloseableHttpClient createClient() {
		// Only the "http" scheme is registered, so an https URL fails with an exception instead of
		// connecting.
		return HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
	}

	private static MultipartEntityBuilder form(Map<String, String> params) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(UTF8);
		ContentType text = ContentType.create("text/plain", UTF8);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Null values are left out, so a key mapped to null does not appear in the multipart
			// form.
			if (entry.getValue() != null) {
				builder.addTextBody(entry.getKey(), entry.getValue(), text);
			}
		}
		return builder;
	}

	private static boolean send(String url, HttpEntity entity) throws IOException {
		HttpPost request = new HttpPost(url);
		request.setEntity(entity);
		CloseableHttpClient client = createClient();
		try {
			HttpResponse response = client.execute(request);
			// The body is consumed before the client closes so the exchange completes; only the
			// status is reported.
			EntityUtils.consume(response.getEntity());
			return response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK;
		} finally {
			client.close();
		}
	}
}
