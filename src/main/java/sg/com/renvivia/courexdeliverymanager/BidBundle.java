/*
 * Background task that sends a device ID, bundle ID and action, taken in that order from its
 * arguments, as GET parameters to bidbundle.php. It returns the JSON reply as a string for the
 * caller to read.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

//CDM - BidBundle
class BidBundle extends AsyncTask<String, String, String>{

	private JSONParser jParser = new JSONParser();

	// url to bid on a bundle
	private static String url = new ClassesConnectToWeb().BASEURL + "bidbundle.php";
	
	private JSONObject json;
		
	//Define Variable
	private String DeviceID;
	private String BundleID;
	private String Action;
    
	@Override
	protected String doInBackground(String... args) {
		DeviceID = args[0];
		BundleID = args[1];
		Action = args[2];
	
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		//Pass parameters to PHP
	    params.add(new BasicNameValuePair("DeviceID", DeviceID));
	    params.add(new BasicNameValuePair("BundleID", BundleID));
	    params.add(new BasicNameValuePair("Action", Action));
	    
	    // The parsed reply is kept in the json field and turned back into a string as the task
	    // result.
	    json = jParser.makeHttpRequest(url, "GET", params);

		return json.toString();
	}

}
