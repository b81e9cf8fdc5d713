/*
 * Checks, as soon as it is constructed, whether the GPS provider is enabled; if it is not, it
 * shows a dialog that cannot be cancelled. One button opens the system location settings. The
 * other logs out a logged-in session if GPS is still off when pressed. Creating the object is its
 * whole use.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;

public class CheckGPS {
	
	private Activity activity;
	private Context context;
	private LocationManager locationManager;

	public CheckGPS(Activity a) {
		activity = a;
		context = activity.getApplicationContext();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A dialog appears only when GPS is disabled; otherwise the constructor just stores its
		// references.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
		}
	}
	
	private void showGPSDisabledAlertToUser() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setMessage("GPS is required for this application to funciton, please have it enabled in the device's setting.").setCancelable(false).setPositiveButton("Goto Settings Page To Enable GPS",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					activity.startActivity(callGPSSettingIntent);
				}
			}
		);
		alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				// Re-checks when OK is pressed, so a user who turned GPS on in the meantime stays
				// logged in.
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					SessionManager session = new SessionManager(context);
					if (session.isLoggedIn() == true) {
						session.logoutUser();
					}
				}
				
				dialog.cancel();
			}
		});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}
}
