package sg.com.renvivia.courexdeliverymanager;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Looks up one order. The args must be {deviceID, trackNo}, in that order, and are sent as "did"
 * and "tid".
 */
class Order extends AsyncTask<String, String, String> {

    private JSONParser jParser = new JSONParser();
    private String deviceID;
    private String trackNo;

    // URL of the order lookup endpoint
    private static String url = new ClassesConnectToWeb().BASEURL + "getorder.php";

    private JSONObject json;

    /**
     * Fetches the order for the given device ID and tracking number.
     * */
    protected String doInBackground(String... args) {
        deviceID = args[0];
        trackNo = args[1];

        // Building Parameters
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("did", deviceID));
        params.add(new BasicNameValuePair("tid", trackNo));

        // getting JSON Object
        json = jParser.makeHttpRequest(url, "GET", params);

        // Returns the server's JSON reply as text for the caller to parse.
        return json.toString();
    }

}
