/*
 * Background task that GETs getlistbundle.php with a device ID, bundle ID, bidded flag and an
 * optional page number, read positionally from its arguments. It returns the JSON reply as a
 * string.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class GetListBundle extends AsyncTask<String, String, String>{

	private JSONParser jParser = new JSONParser();

	// url
	private static String url = new ClassesConnectToWeb().BASEURL + "getlistbundle.php";
	
	private JSONObject json;
		
	//Define Variable
	private String DeviceID;
	private String BundleID;
	private String isBidded;
	private String page;
    
	@Override
	protected String doInBackground(String... args) {
		DeviceID = args[0];
		BundleID = args[1];
		isBidded = args[2];
		// The page is read only when a fourth argument exists; otherwise it stays null and is
		// never sent.
		if(args.length>3){page=args[3];}
	
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		//Pass parameters to PHP
	    params.add(new BasicNameValuePair("DeviceID", DeviceID));
	    params.add(new BasicNameValuePair("BundleID", BundleID));
	    params.add(new BasicNameValuePair("isBidded", isBidded));
	    // The same length check guards sending the page, so three-argument calls omit the "page"
	    // parameter entirely.
	    if(args.length>3){params.add(new BasicNameValuePair("page", page));}
	    
	    json = jParser.makeHttpRequest(url, "GET", params);

		return json.toString();
	}

}
