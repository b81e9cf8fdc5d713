/*
 * Home screen of the app. It reads the name, device ID and activation flag from SessionManager and
 * greets the user, and on each resume it enables or disables its buttons by connectivity and
 * activation. Button handlers start the other screens, launch a ZXing barcode scan whose text
 * opens ActivityStatusList, or run background tasks (Activate, GCMConnect) and wait on their JSON
 * replies before showing DialogManager dialogs. A shared ProgressDialog is opened by loading()
 * before the slower screens start and is dismissed in onStop.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain extends Activity {

	private String name;
	private String DeviceID;
	/**
	 * 0 means not activated; ActivateAccount sets 1 in the session, not in this field, which is
	 * only read in onCreate.
	 */
	private int    activated;
	private TextView tv_welcome;
	private SessionManager session;

	ProgressDialog dialog;

	int backButtonCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		new CheckGPS(this);

		session = new SessionManager(this);
		// Runs before the session reads below, and again in onResume.
		session.checkLogin();

		// user info
		name = session.getName();
		DeviceID = session.getDeviceID();
		activated = session.getActivated();
		Log.d("CDM - ActivityMain", "name:" + name +"\ndeviceid:" + DeviceID);

		tv_welcome = (TextView) findViewById(R.id.tv_welcome);
		// An unactivated account sees only the name; once activated, the device ID is appended,
		// e.g. "Welcome X(Device ID: D1)".
		if (activated == 0) {
			tv_welcome.setText("Welcome " + name);
		} else {
			tv_welcome.setText("Welcome " + name + "(Device ID: " + DeviceID + ")");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		session.checkLogin();

		Button btn_ScanToUpdate   = (Button) findViewById(R.id.btn_ScanToUpdate);
		Button btn_RetrieveOrder  = (Button) findViewById(R.id.btn_RetrieveOrder);
		Button btn_ManualUpdate   = (Button) findViewById(R.id.btn_ManualUpdate);
		Button btn_MyOrder        = (Button) findViewById(R.id.btn_MyOrder);
		Button btn_NewBids        = (Button) findViewById(R.id.btn_NewBids);
		Button btn_MyBids         = (Button) findViewById(R.id.btn_MyBids);
		Button btn_SyncOrder      = (Button) findViewById(R.id.btn_SyncOrder);
		Button btn_ActivateAccount= (Button) findViewById(R.id.btn_ActivateAccount);
		Button btn_Logout         = (Button) findViewById(R.id.btn_Logout);

		TextView tv_ApplicationOffline = (TextView) findViewById(R.id.tv_ApplicationOffline);

		// Internet connection check
		ConnectionDetector cd = new ConnectionDetector(this);
		// Offline: the network-backed buttons are disabled and the offline notice is shown. Scan
		// To Update and Manual Update are not touched here, so they keep whatever state the layout
		// or an earlier resume gave them.
		if (cd.isConnectingToInternet() == false) {
			btn_RetrieveOrder.setEnabled(false);
			btn_MyOrder.setEnabled(false);
			btn_NewBids.setEnabled(false);
			btn_MyBids.setEnabled(false);
			btn_SyncOrder.setEnabled(false);
			
			btn_Logout.setEnabled(false);
			
			tv_ApplicationOffline.setVisibility(View.VISIBLE);
			// If the account is not activated, the activate button stays visible but disabled
			// while offline.
			if (activated == 0) {
				btn_ActivateAccount.setVisibility(View.VISIBLE);
				btn_ActivateAccount.setEnabled(false);
			} else {
				btn_ActivateAccount.setVisibility(View.GONE);
			}
		} else {
			btn_RetrieveOrder.setEnabled(true);
			btn_MyOrder.setEnabled(true);
			btn_NewBids.setEnabled(true);
			btn_MyBids.setEnabled(true);
			btn_SyncOrder.setEnabled(true);
			
			btn_Logout.setEnabled(true);
			
			tv_ApplicationOffline.setVisibility(View.GONE);
			// Online but not activated: of these buttons only New Bids and Logout stay enabled,
			// and the activate button is shown.
			if (activated == 0) {
				btn_ActivateAccount.setVisibility(View.VISIBLE);
				
				btn_ScanToUpdate.setEnabled(false);
				btn_RetrieveOrder.setEnabled(false);
				btn_ManualUpdate.setEnabled(false);
				btn_MyOrder.setEnabled(false);
				btn_MyBids.setEnabled(false);
				btn_SyncOrder.setEnabled(false);
				
			} else {
				btn_ActivateAccount.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the dialog opened by loading() once the next screen covers this one.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	// Map button
	public void Map(View v) {
		Intent intent = new Intent(v.getContext(), ActivityMap.class);
		startActivity(intent);
	}

	// Test button: opens a map query in an external app
	public void Test(View v) {
		// Hands a geo URI to whichever app handles ACTION_VIEW for it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Singapore+123456"));
		startActivity(intent);
	}

	// Scan To Update button
	public void ScanToUpdate(View v) {
		IntentIntegrator scanIntegrator = new IntentIntegrator(this);
		scanIntegrator.initiateScan();
	}

	// new onActivityResult used to handle scanner output
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// retrieve scan result
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanningResult != null) {
			// we have a result
			String scanContent = scanningResult.getContents();
			// A scan that returns no contents does nothing; otherwise the scanned text is passed
			// on as the TrackNo extra.
			if (scanContent != null) {
				// process scanned content
				Intent intent1 = new Intent(this, ActivityStatusList.class);
				intent1.putExtra("TrackNo", scanContent);
				startActivity(intent1);

			}
		} else {
			// invalid scan data or scan canceled
			Toast toast = Toast.makeText(this, "No scan data received!", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	// Retrieve Order button
	public void RetrieveOrder(View v) {
		Intent intent = new Intent(v.getContext(), ActivityRetrieveOrder.class);
		startActivity(intent);
	}

	// Manual Update button
	public void ManualUpdate(View v) {
		Intent intent = new Intent(v.getContext(), ActivityManualUpdate.class);
		startActivity(intent);
	}

	// My Order button
	public void MyOrder(View v) {
		// The dialog is shown before the target screen starts, because ActivityListOrder, for one,
		// waits on its request inside onCreate; onStop dismisses it.
		loading();
		Intent intent = new Intent(v.getContext(), ActivityListOrder.class);
		startActivity(intent);
	}

	// New Bids button
	public void NewBids(View v) {
		loading();
		Intent intent = new Intent(v.getContext(), ActivityNewBids.class);
		startActivity(intent);
	}
	
	// My Bids button
	public void MyBids(View v) {
		loading();
		Intent intent = new Intent(v.getContext(), ActivityMyBids.class);
		startActivity(intent);
	}

	// Sync Order button
	public void SyncOrder(View v) {
		Intent intent = new Intent(v.getContext(), ActivitySyncOrder.class);
		startActivity(intent);
	}

	// Activate Account button
	public void ActivateAccount(View v) {
		// Create an alert box
		AlertDialog.Builder activationDialog = new AlertDialog.Builder(this);
		activationDialog.setTitle("Account Activation");
		activationDialog.setMessage("Please enter the Renvivia Staff ID sent to you by mail to activate your account.");
		// Set an EditText view to get user input
		final EditText et_ActivationCode = new EditText(this);
		activationDialog.setView(et_ActivationCode);

		activationDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Log.d("CDM - ActivityMain", et_ActivationCode.getText().toString());

				try {
					// The typed text must equal the stored device ID; only then is the Activate
					// request sent, with that ID as its argument.
					if (DeviceID.equals(et_ActivationCode.getText().toString())) {
						// get() blocks this click handler until the task returns its JSON text.
						String result = new Activate().execute(DeviceID).get();

						JSONObject json = new JSONObject(result);

						// Only a "success" value of 1 marks the session activated; a missing key
						// or any other value leaves it unchanged.
						if (json.has("success")) {
							if (json.getInt("success") == 1) {
								session.setActivated(1); // successfully activate
							}
						}

						// The msg and JsonError checks are independent, so a reply with both opens
						// two dialogs.
						if (json.has("msg")) {
							String msg = json.get("msg").toString();
							new DialogManager().showDialogOKandDirectToNewActivity(ActivityMain.this, "Activation Result", msg, ActivityMain.class);
							
						}
						
						if (json.has("JsonError")) {
							new DialogManager().showDialogOKandDirectToNewActivity(ActivityMain.this, "Connection Error", json.getString("JsonError"), ActivityMain.class);
						}
					} else {
						new DialogManager().showDialogOKandDirectToNewActivity(ActivityMain.this, "Activation Result", "Error: Wrong activation code.", ActivityMain.class);
						Log.d("CDM - ActivityMain", "msg: Wrong deviceID key in");
					}
				} catch (InterruptedException | ExecutionException | JSONException e) {
					new DialogManager().showDialogOK(ActivityMain.this, "Error", e.getMessage());
				}
			}
		});

		activationDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		activationDialog.setNeutralButton("HELP", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				new DialogManager().showDialogHelp(ActivityMain.this);
			}
		});

		activationDialog.show();
	}

	// Logout button
	public void Logout(View v) {
		try {
			// The registration ID is only logged here; the logout request sends the device ID and
			// "Logout".
			final String regId = GCMRegistrar.getRegistrationId(this);
			Log.d("CDM - ActivityMain", regId);
			
			String result = new GCMConnect().execute(DeviceID, "Logout").get();
			
			Log.d("CDM - ActivityMain", result);

			JSONObject json = new JSONObject(result);
			
			// A connection error takes priority. Otherwise the session is logged out only when
			// "success" is present and equals 1, and anything else shows a retry message.
			if (json.has("JsonError")) {
				new DialogManager().showDialogOKandDirectToNewActivity(this, "Connection Error", json.getString("JsonError"), ActivityMain.class);
			} else {
				if (json.has("success") && json.getInt("success") == 1 ) {
					session.logoutUser();
				} else {
					new DialogManager().showDialogOKandRefreshActivity(this, "Failed to logout", "Failed to logout, please try again when you have internet connection.", ActivityMain.this);	
				}
			}
			
		} catch (InterruptedException | ExecutionException | JSONException e) {
			new DialogManager().showDialogOK(this, "Error", e.getMessage());
		}
			
	}

	public void loading() {
		// Each call replaces the stored dialog, so onStop can dismiss only the most recent one.
		dialog = new ProgressDialog(this);
		dialog.setMessage("Loading in progress, please wait.");
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// The first press only shows a toast and sets the count to 1; from then on, each press
		// sends the home intent instead of finishing this activity.
		if (backButtonCount >= 1) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			Toast.makeText(this, "Press the back button once again to close the application.", Toast.LENGTH_SHORT).show();
			backButtonCount++;
		}
	}

}
