package sg.com.renvivia.courexdeliverymanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Hands the device position to the device's map app, as the order screen does with addresses.
 */
public class ActivityMap extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GPSLocation gps = new GPSLocation(this);
		String geo = "geo:" + gps.getLatitude() + "," + gps.getLongitude();
		Log.d("CDM - ActivityMap", geo);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
		finish();
	}
}
