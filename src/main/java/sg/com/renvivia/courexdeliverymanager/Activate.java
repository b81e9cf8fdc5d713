/*
 * Runs one POST to the activate.php endpoint off the UI thread: the first argument goes out as the
 * "did" field, and the reply, parsed by JSONParser, comes back as JSON text.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class Activate extends AsyncTask<String, String, String> {
	
	/**
	 * Built once, when the class loads.
	 */
	private static String url = new ClassesConnectToWeb().BASEURL + "activate.php";

	private JSONParser jParser = new JSONParser();

	private JSONObject json;
	private String did;

	@Override
	protected String doInBackground(String... args) {
		did = args[0];
		
		List<NameValuePair> params = new ArrayList<>();

		params.add(new BasicNameValuePair("did", did));

		json = jParser.makeHttpRequest(url, "POST", params);

		return json.toString();
	}
}
