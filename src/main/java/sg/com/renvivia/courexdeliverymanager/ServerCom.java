package sg.com.renvivia.courexdeliverymanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm-driven receiver. When online with GPS enabled it uploads the device location, then it
 * always checks the login session.
 */
public class ServerCom extends BroadcastReceiver
{
    String DeviceID, GPSLong, GPSLat;
    List<String> bundleList = new ArrayList<>();
    ArrayList<String> BundleID = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("CDM - ServerCom", "run the code...");

        //Check internet connection
        ConnectionDetector cd = new ConnectionDetector(context);

        if (cd.isConnectingToInternet())
        {
            //1. Obtain Device ID
            SessionManager session = new SessionManager(context);
            DeviceID = session.getDeviceID();

            //2. Obtain GPS Location
            GPSLocation gps = new GPSLocation(context);
            // check if GPS enabled
            if (gps.isGPSEnabled()) {
                GPSLong = Double.toString(gps.getLongitude());
                GPSLat = Double.toString(gps.getLatitude());

                //3. Send GPS Location
                // The upload runs in the background, and its reply is logged when it comes.
                new SendGPSLocation() {
                    @Override
                    protected void onPostExecute(String resultSyncGPS) {
                        Log.d("CDM - ServerCom", resultSyncGPS);
                    }
                }.execute(DeviceID, GPSLong, GPSLat);
            }
        }
        // Redirect to the login page if the session is missing or has timed out
        SessionManager session = new SessionManager(context);
        // This also runs when offline or when GPS is off, so an expired or missing session still
        // leads to the sign-in screen.
        session.checkLogin();

    }

}
