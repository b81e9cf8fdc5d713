/*
 * Sends a user ID and password to the authentication endpoint as a POST request on a background
 * thread, with the request tagged as type Transport. It returns the server's JSON reply as a
 * string for the caller to handle.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class Signin extends AsyncTask<String, String, String> {

    private JSONParser jParser = new JSONParser();
    private String uid;
    private String pwd;

    // URL of the authentication endpoint
    private static String url = new ClassesConnectToWeb().BASEURL + "authentication.php";

    private JSONObject json;

    /**
     * Authenticates the given user ID and password.
     * */
    protected String doInBackground(String... args) {
            // Arguments are read by position: user ID first, then password.
            uid = args[0];
            pwd = args[1];

            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("pwd", pwd));
            // The same fixed type value is sent with every sign-in.
            params.add(new BasicNameValuePair("type", "Transport"));

            // getting JSON Object
            json = jParser.makeHttpRequest(url, "POST", params);

        return json.toString();
    }

}
