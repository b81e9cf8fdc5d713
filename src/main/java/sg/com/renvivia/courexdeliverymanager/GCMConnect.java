/*
 * Background task that POSTs a device ID, an action and, optionally, a registration id to
 * gcm_connect.php. It returns the JSON reply as a string.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class GCMConnect extends AsyncTask<String, String, String> {

	private JSONParser jParser = new JSONParser();

	private static String url = new ClassesConnectToWeb().BASEURL + "gcm_connect.php";
		
	//Define Variable
	private JSONObject json;
	private String DeviceID;
	private String action;
	private String regId;
    
	@Override
	protected String doInBackground(String... args) {
		DeviceID = args[0];
		action = args[1];
		// The registration id is read and sent only when a third argument is given; otherwise the
		// "regId" parameter is left out.
		if(args.length>2){
			regId = args[2];
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		//Pass parameters to PHP
	    params.add(new BasicNameValuePair("DeviceID", DeviceID));
	    params.add(new BasicNameValuePair("action", action));
	    if(args.length>2){
	    	params.add(new BasicNameValuePair("regId", regId));
	    }
	    
	    // Uses POST, unlike the other request tasks here, which use GET.
	    json = jParser.makeHttpRequest(url, "POST", params);

		return json.toString();
	}

}
