/*
 * Background task that GETs getlistorder.php with the given device ID and returns the JSON reply
 * as a string.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class ListOrder extends AsyncTask<String, String, String>{

	private JSONParser jParser = new JSONParser();

	// url to get the order list
	private static String url = new ClassesConnectToWeb().BASEURL + "getlistorder.php";
		
	//Define Variable
	private JSONObject json;
	private String DeviceID;
    
	@Override
	protected String doInBackground(String... args) {
		DeviceID = args[0];
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		//Pass parameters to PHP
	    params.add(new BasicNameValuePair("did", DeviceID));
	    
	    json = jParser.makeHttpRequest(url, "GET", params);

		return json.toString();
	}

}
