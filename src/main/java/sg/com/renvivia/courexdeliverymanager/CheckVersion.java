/*
 * Background task that sends the given version string as the "version" GET parameter to
 * getVersion.php. It returns the JSON reply as a string.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

//CDM - CheckVersion
class CheckVersion extends AsyncTask<String, String, String>{

	private JSONParser jParser = new JSONParser();

	// url to check the app version
	private static String url = new ClassesConnectToWeb().BASEURL + "getVersion.php";
	
	private JSONObject json;
		
	//Define Variable
	private String version;
    
	@Override
	protected String doInBackground(String... args) {
		
		// Only the first argument is read; any others are ignored.
		version = args[0];
	
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		//Pass parameters to PHP
	    params.add(new BasicNameValuePair("version", version));
	    
	    json = jParser.makeHttpRequest(url, "GET", params);

		return json.toString();
	}

}
