/*
 * Shows status updates queued as Sync records in DatabaseHandler and uploads them. onCreate lists
 * the queue and enables the sync button only when it holds at least one record. SyncOrders posts
 * each record through the SyncOrder task, deletes the ones the server accepts, and builds a
 * summary of successes and failures. It then shows the summary in a dialog that refreshes the
 * activity.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySyncOrder extends Activity {

	List<Sync> syncs;
	DatabaseHandler db;
	/**
	 * These are fields, not locals, so on the same instance they keep text from earlier SyncOrders
	 * calls.
	 */
	String syncedMsg="", errSyncMsg="", syncResult ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_order);
		new CheckGPS(this);

		db = new DatabaseHandler(this);
		
		TextView tv_NoOfOrder = (TextView) findViewById(R.id.tv_NoOfOrder);
		// The count is appended to the label text defined in the layout.
		tv_NoOfOrder.setText(tv_NoOfOrder.getText().toString() + db.getSyncCount());

		Log.d("CDM - ActivitySyncOrder", "Reading all syncs..");
		syncs = db.getAllSyncs();
		TextView tv_SyncDetails = (TextView) findViewById(R.id.tv_SyncDetails);

		String details = "";
		for (Sync sync : syncs) {
			details += sync.getOrderNo() + " - " + sync.getStatus() + "\n";
			String log = "SyncID: " + sync.getSyncID() + "\nDeviceID: "
					+ sync.getDeviceID() + "\nOrderNo: " + sync.getOrderNo()
					+ "\nUpdateTime: " + sync.getUpdateTime() + "\nStatus: "
					+ sync.getStatus() + "\nReceivedBy: "
					+ sync.getReceivedBy() + "\nGPSLongitude: "
					+ sync.getGPSLongitude() + "\nGPSLatitude: "
					+ sync.getGPSLatitude();
			Log.d("CDM - ActivitySyncOrder", log);
		}

		// This is the only place the button is enabled; its starting state comes from the layout.
		if (details.equals("")) {
			tv_SyncDetails.setText("No orders to be synced.");
		} else {
			tv_SyncDetails.setText(details);
			Button btnSyncOrders = (Button) findViewById(R.id.btn_SyncOrders);
			btnSyncOrders.setEnabled(true);
		}
	}

	public void SyncOrders(View v) {
		// The queue is read again so that records deleted by an earlier sync are not sent twice.
		syncs = db.getAllSyncs();
		for (Sync sync : syncs) {
			String OrderNo = sync.getOrderNo();
			String Status = sync.getStatus();
			String DeviceID = sync.getDeviceID();
			String UpdateTime = sync.getUpdateTime();
			String ReceivedBy = sync.getReceivedBy();
			String Signature = sync.getSignature();
			double GPSLongitude = sync.getGPSLongitude();
			double GPSLatitude = sync.getGPSLatitude();
			
			ConnectionDetector cd = new ConnectionDetector(this);
			// Connectivity is checked before each record. Losing it partway through returns
			// without a summary: records already synced are already deleted, and the rest stay
			// queued.
			if (!cd.isConnectingToInternet()) {
				new DialogManager().showDialogOKandDirectToNewActivity(this, "Failed to Sync Order", "No internet connection detected, please sync your orders later.", ActivityMain.class);
				return;
			}else{
				try {
					String result = new SyncOrder().execute(OrderNo, Status, DeviceID, "1", UpdateTime, ReceivedBy, Signature, Double.toString(GPSLongitude), Double.toString(GPSLatitude)).get();
					Log.d("CDM - ActivitySyncOrder", result);
					JSONObject json = new JSONObject(result);				
					if (json.has("success")) {
						// Only success 1 removes a record; any other value leaves it queued for a
						// later sync and logs the server's msg, or Unknown Error if there is none.
						if (json.getInt("success") == 1) {
							syncedMsg += sync.getOrderNo() + " synced.<br>";
							db.deleteSync(sync);
							Log.d("CDM - ActivitySyncOrder", sync.getOrderNo() + " deleted.");
						}else{
							if (json.has("msg")) {
								errSyncMsg += sync.getOrderNo() + " failed to sync: " + json.getString("msg") + "<br>";								
							}else{
								errSyncMsg += sync.getOrderNo() + " failed to sync: Unknown Error<br>";
							}
						}					
					}
					// A JsonError stops the whole loop, and the later records stay queued.
					if (json.has("JsonError")) {
						new DialogManager().showDialogOKandDirectToNewActivity(this, "Connection Error", json.getString("JsonError"), ActivityMain.class);
						return;
					}
				} catch (InterruptedException | ExecutionException
						| JSONException e) {
					new DialogManager().showDialogOK(this, "Error", e.getMessage());
					return;
				}
					
			}
		}

		// Lines are joined with HTML break and bold tags for the summary dialog.
		if (!syncedMsg.equals(""))
			syncResult += "<b>The following order successful synced</b><br>"+ syncedMsg + "<br>";

		if (!errSyncMsg.equals(""))
			syncResult += "<b>Error to Sync the following orders</b><br>" + errSyncMsg;
		
		// This happens when no reply carried a success key, for example when the queue was already
		// empty.
		if (syncedMsg.equals("") && errSyncMsg.equals(""))
			syncResult = "<b>No order be synced.</b><br>";
		
		new DialogManager().showDialogOKandRefreshActivity(this, "Sync Result", syncResult, this);
	}	
}
