/*
 * Stand-in for the app's server (ClassesConnectToWeb.BASEURL, the PHP endpoints under /gen2/),
 * which can't be had here. Written from the app's callers: the parameters each request sends and
 * the keys each screen reads. It starts from seed.json and keeps in memory what the app changes.
 * It answers over HTTPS with the certificate in stub-server.p12, made for BASEURL's host. The app
 * reaches it through https.proxyHost/https.proxyPort pointing at 127.0.0.1 and its port, where a
 * small proxy answers the app's CONNECT and joins the connection to the HTTPS server.
 */
package sg.com.renvivia.courexdeliverymanager.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	private final HttpsServer https;
	private final ServerSocket proxy;
	private final JSONObject seed;
	private final Map<String, JSONObject> users = new HashMap<>();   // by device id
	private final Map<String, JSONObject> orders = new LinkedHashMap<>();
	public final Map<String, JSONObject> bundles = new LinkedHashMap<>();
	private final Map<String, Set<String>> bids = new HashMap<>();     // bundle id -> device ids
	/** The current app version, and what the app has sent: endpoints asked, registration ids and
	 * last positions by device, recorded updates. */
	public String version;
	public final List<String> requests = new ArrayList<>();
	public final Map<String, String> regIds = new HashMap<>();
	public final Map<String, String> positions = new HashMap<>();
	public final List<JSONObject> updates = new ArrayList<>();

	/** Starts on 127.0.0.1 at the port given, 0 for a free one. */
	public StubServer(int port) throws IOException, GeneralSecurityException, JSONException {
		try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
			seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		version = seed.getString("version");
		for (JSONObject user : list("users")) users.put(user.getString("deviceId"), user);
		for (JSONObject order : list("orders")) orders.put(order.getString("TrackNo"), order);
		for (JSONObject bundle : list("bundles")) bundles.put(bundle.getString("BundleID"), bundle);
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = StubServer.class.getResourceAsStream("/stub-server.p12")) {
			keys.load(in, "stubserver".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "stubserver".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/gen2/", this::handle);
		https.start();
		proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(this::acceptConnects);
	}

	/** The proxy's port, for https.proxyPort. */
	public int port() {
		return proxy.getLocalPort();
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
			// already closed
		}
		https.stop(0);
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}

	/** Reads each CONNECT request up to its blank line, answers 200, then copies both ways. */
	private void acceptConnects() {
		while (!proxy.isClosed()) {
			try {
				Socket app = proxy.accept();
				Socket server = new Socket("127.0.0.1", https.getAddress().getPort());
				InputStream in = app.getInputStream();
				StringBuilder head = new StringBuilder();
				for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1; ) head.append((char) c);
				app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				daemon(() -> copy(app, server));
				daemon(() -> copy(server, app));
			} catch (IOException e) {
				// the proxy is closed
			}
		}
	}

	private static void copy(Socket from, Socket to) {
		try (Socket closedFrom = from; Socket closedTo = to) {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// the other way has closed both
		}
	}

	private List<JSONObject> list(String key) throws JSONException {
		List<JSONObject> items = new ArrayList<>();
		JSONArray array = seed.getJSONArray(key);
		for (int i = 0; i < array.length(); i++) items.add(array.getJSONObject(i));
		return items;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String endpoint = exchange.getRequestURI().getPath().substring("/gen2/".length());
		String form = method.equals("POST")
				? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: exchange.getRequestURI().getRawQuery();
		Map<String, String> p = new LinkedHashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		Map<String, String> shown = new LinkedHashMap<>(p);
		if (shown.containsKey("Signature")) shown.put("Signature", "(" + p.get("Signature").length() + " chars)");
		System.out.println("server: " + method + " /gen2/" + endpoint + " " + shown);
		synchronized (this) {
			requests.add(endpoint);
		}

		int status = 200;
		String body;
		try {
			JSONObject reply = reply(endpoint, p);
			body = reply == null ? null : reply.toString();
			if (reply == null) status = 404;
		} catch (JSONException e) {
			body = null;
			status = 500;
		}
		byte[] bytes = (body == null ? "Not Found" : body).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized JSONObject reply(String endpoint, Map<String, String> p) throws JSONException {
		JSONObject r = new JSONObject();
		JSONObject user;
		switch (endpoint) {
		case "authentication.php":
			user = null;
			for (JSONObject u : users.values()) {
				if (u.getString("uid").equals(p.get("uid")) && u.getString("pwd").equals(p.get("pwd"))) user = u;
			}
			if (user == null) return r.put("success", 0);
			return r.put("success", 1).put("activated", user.getInt("activated")).put("deviceId", user.getString("deviceId"));

		case "getVersion.php":
			return r.put("isLatestVersion", version.equals(p.get("version")) ? 1 : 0);

		case "activate.php":
			user = users.get(p.get("did"));
			if (user == null) return r.put("success", 0).put("msg", "Unknown device " + p.get("did") + ".");
			user.put("activated", 1);
			return r.put("success", 1).put("msg", "Your account " + p.get("did") + " is activated.");

		case "gcm_connect.php":
			if (!users.containsKey(p.get("DeviceID"))) return r.put("success", 0);
			if ("Login".equals(p.get("action"))) {
				regIds.put(p.get("DeviceID"), p.get("regId"));
			} else if ("Logout".equals(p.get("action"))) {
				regIds.remove(p.get("DeviceID"));
			} else {
				return r.put("success", 0);
			}
			return r.put("success", 1);

		case "gpsloc.php":
			if (!users.containsKey(p.get("DeviceID"))) return r.put("success", 0);
			positions.put(p.get("DeviceID"), p.get("GPSLat") + "," + p.get("GPSLong"));
			return r.put("success", 1);

		case "getlistorder.php":
			JSONArray list = new JSONArray();
			for (JSONObject order : orders.values()) {
				if (order.getString("DeviceID").equals(p.get("did"))) {
					list.put(new JSONObject().put("TrackNo", order.getString("TrackNo")).put("Activity", order.getString("Activity")));
				}
			}
			return list.length() == 0 ? r.put("msg", "No orders are assigned to you.") : r.put("orders", list);

		case "getorder.php": {
			JSONObject order = orders.get(p.get("tid"));
			if (order == null || !order.getString("DeviceID").equals(p.get("did"))) {
				return r.put("msg", "Order " + p.get("tid") + " is not found in your orders.");
			}
			JSONObject fields = new JSONObject(order.toString());
			fields.remove("DeviceID");
			fields.remove("TrackNo");
			fields.remove("Activity");
			return fields;
		}

		case "orderupdater.php": {
			JSONObject order = orders.get(p.get("OrderNo"));
			if (order == null || !order.getString("DeviceID").equals(p.get("DeviceID"))) {
				return r.put("success", 0).put("msg", "Order " + p.get("OrderNo") + " is not found in your orders.");
			}
			order.put("Activity", p.get("Status"));
			updates.add(new JSONObject().put("OrderNo", p.get("OrderNo")).put("Status", p.get("Status"))
					.put("Recipient", p.get("Recipient")).put("Signed", !"".equals(p.get("Signature")))
					.put("UpdateTime", p.get("UpdateTime")).put("Offline", p.get("Offline"))
					.put("Position", p.get("GPSLat") + "," + p.get("GPSLong")));
			return r.put("success", 1);
		}

		case "getlistbundle.php": {
			String device = p.get("DeviceID");
			String bundleId = p.get("BundleID");
			if (bundleId != null && !bundleId.isEmpty()) {
				JSONObject b = bundles.get(bundleId);
				if (b == null) return r.put("result", "Bundle " + bundleId + " is not found.");
				int bidders = bids.containsKey(bundleId) ? bids.get(bundleId).size() : 0;
				return r.put("result", "Bundle " + bundleId + ": " + b.getString("BundleDescription")
						+ "\nStatus: " + b.getString("BundleStatus") + "\nPickup: " + b.getString("Pickup")
						+ "\nPayout: S$" + b.getString("Payout") + "\nBids so far: " + bidders);
			}
			List<JSONObject> open = new ArrayList<>();
			for (JSONObject b : bundles.values()) {
				boolean mine = bids.containsKey(b.getString("BundleID")) && bids.get(b.getString("BundleID")).contains(device);
				if (b.getString("BundleStatus").equals("Open") && (!"1".equals(p.get("isBidded")) || mine)) {
					open.add(new JSONObject().put("BundleID", b.getString("BundleID"))
							.put("BundleDescription", b.getString("BundleDescription")).put("BundleStatus", b.getString("BundleStatus")));
				}
			}
			if ("1".equals(p.get("isBidded"))) {
				return open.isEmpty() ? r : r.put("Bidded", new JSONArray(open));
			}
			int size = seed.getInt("pageSize");
			int page = Integer.parseInt(p.get("page"));
			int from = (page - 1) * size;
			int to = Math.min(from + size, open.size());
			if (from < to) r.put("Crowd", new JSONArray(open.subList(from, to)));
			return r.put("end", to >= open.size() ? 1 : 0);
		}

		case "bidbundle.php": {
			String device = p.get("DeviceID");
			String bundleId = p.get("BundleID");
			JSONObject b = bundles.get(bundleId);
			if (b == null) return r.put("msg", "Bundle " + bundleId + " does not exist.");
			if (!users.containsKey(device)) return r.put("msg", "Unknown device " + device + ".");
			if (!bids.containsKey(bundleId)) bids.put(bundleId, new HashSet<>());
			Set<String> bidders = bids.get(bundleId);
			if ("Bid".equals(p.get("Action"))) {
				if (!b.getString("BundleStatus").equals("Open")) return r.put("msg", "Bundle " + bundleId + " is closed for bidding.");
				if (!bidders.add(device)) return r.put("msg", "You have already bid on bundle " + bundleId + ".");
				return r.put("msg", "Your bid on bundle " + bundleId + " is placed.");
			}
			if ("Cancel".equals(p.get("Action"))) {
				if (!bidders.remove(device)) return r.put("msg", "You have no bid on bundle " + bundleId + " to cancel.");
				return r.put("msg", "Your bid on bundle " + bundleId + " is cancelled.");
			}
			return r.put("msg", "Unknown action " + p.get("Action") + ".");
		}

		default:
			return null;
		}
	}
}
