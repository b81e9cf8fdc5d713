/*
 * Uploads one longitude and latitude reading for a device to the GPS endpoint on a background
 * thread and returns the server's JSON reply as text. Callers pass device ID, longitude and
 * latitude to execute, in that order.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class SendGPSLocation extends AsyncTask<String, String, String> {

    private JSONParser jParser = new JSONParser();
    private String DeviceID;
    private String GPSLong;
    private String GPSLat;
    // URL of the GPS location endpoint
    private static String url = new ClassesConnectToWeb().BASEURL + "gpsloc.php";

    private JSONObject json;

    /**
     * Sends the device's GPS location to the server.
     * */
    protected String doInBackground(String... args) {
        // Arguments are read by position, so at least three strings are needed or indexing throws
        // before any request is made.
        DeviceID = args[0];
        GPSLong = args[1];
        GPSLat = args[2];

        // Building Parameters
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("DeviceID", DeviceID));
        params.add(new BasicNameValuePair("GPSLong", GPSLong));
        params.add(new BasicNameValuePair("GPSLat", GPSLat));

        // getting JSON Object
        json = jParser.makeHttpRequest(url, "GET", params);

        // This string reaches onPostExecute on the main thread, where ServerCom logs it.
        return json.toString();
    }

}
