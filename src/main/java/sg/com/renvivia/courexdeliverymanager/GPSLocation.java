/*
 * Reads a last known position once, when the object is built. It tries the GPS provider first and
 * the network provider second. The getters then report that same stored position, or 0 for both
 * coordinates when neither provider had one.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from GPS, else from the network; 0 when there is none.
 */
class GPSLocation {

	private LocationManager locationManager;
	private Location location;

	public GPSLocation(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Falls back only when GPS has no stored position at all, so an old GPS position still
		// wins over a newer network one.
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}

	public boolean isGPSEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public double getLatitude() {
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}
}
