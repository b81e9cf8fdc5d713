/*
 * Posts one order status update to the order update endpoint on a background thread and returns
 * the server's JSON reply as a string. The update carries the order number, status, device,
 * offline flag, update time, recipient, signature and GPS coordinates.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class SyncOrder extends AsyncTask<String, String, String> {

    private JSONParser jParser = new JSONParser();
    private String OrderNo;
    private String Status;
    private String DeviceID;
    private String Offline;
    private String UpdateTime;
    private String Recipient;
    private String Signature;
    private String GPSLong;
    private String GPSLat;

    // URL of the order update endpoint
    private static String url = new ClassesConnectToWeb().BASEURL + "orderupdater.php";

    private JSONObject json;
    /**
     * Posts an order status update to the server.
     * */
    protected String doInBackground(String... args) {
        // Callers must pass nine strings in exactly this order, because position alone decides
        // which field each value fills. Swapping two arguments sends wrong values without any
        // error.
        OrderNo = args[0];
        Status = args[1];
        DeviceID = args[2];
        // Offline and UpdateTime are sent as text, so their format is whatever the caller passes.
        Offline = args[3];
        UpdateTime = args[4];
        Recipient = args[5];
        Signature = args[6];
        GPSLong = args[7];
        GPSLat = args[8];

        // Building Parameters
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("OrderNo", OrderNo));
        params.add(new BasicNameValuePair("Status", Status));
        params.add(new BasicNameValuePair("DeviceID", DeviceID));
        params.add(new BasicNameValuePair("Offline", Offline));
        params.add(new BasicNameValuePair("UpdateTime", UpdateTime));
        params.add(new BasicNameValuePair("Recipient", Recipient));
        params.add(new BasicNameValuePair("Signature", Signature));
        params.add(new BasicNameValuePair("GPSLong", GPSLong));
        params.add(new BasicNameValuePair("GPSLat", GPSLat));

        // getting JSON Object
        json = jParser.makeHttpRequest(url, "POST", params);

        return json.toString();
    }
}
