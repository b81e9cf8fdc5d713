/*
 * Builds a UTF-8 form from the name/value pairs and sends it, in the query string for GET or in
 * the body for POST. It then reads the whole reply and parses it as one JSONObject. Network and
 * parse failures are not thrown: they are logged and turned into an object whose single entry is
 * JsonError, so callers test for that key instead of catching.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the params as a UTF-8 form, after "?" for GET or as the body for POST, and parses the
 * reply as a JSONObject. Any failure gives an object holding only "JsonError" with the reason.
 */
class JSONParser {

	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair param : params) {
				// The '&' goes only between entries, so an empty list gives an empty form and a
				// GET URL ending in a bare "?". A null value is sent as an empty string, giving
				// "name=".
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}

			// Any method other than exactly "POST" keeps the form in the URL and writes no body.
			boolean isPost = method.equals("POST");
			HttpURLConnection conn = (HttpURLConnection) new URL(isPost ? url : url + "?" + form).openConnection();
			conn.setRequestMethod(method);
			if (isPost) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(form.toString().getBytes("UTF-8"));
				}
			}

			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[4096];
				// Copies the reply in 4096-byte chunks until read returns -1, so the whole body is
				// in memory before it is decoded as UTF-8.
				for (int n; (n = in.read(buffer)) != -1; ) reply.write(buffer, 0, n);
			}
			return new JSONObject(reply.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			Log.e("CDM - JSONParser", "" + e);
			JSONObject error = new JSONObject();
			try {
				error.put("JsonError", e.toString());
			} catch (JSONException ignored) {
			}
			return error;
		}
	}
}
