/*
 * Records a courier's status change for one order, using the "TrackNo", "Status" and optional
 * "Signature" extras of the launching intent. onCreate fills the labels and hides the receiver
 * field when the status does not need it. RecordUpdate, wired as a view click handler, checks the
 * input and writes a Sync row through DatabaseHandler. When online it pushes the row with
 * SyncOrder and deletes it on success. On failure or with no connection the row stays queued for a
 * later sync.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUpdateOrder extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_order);
		
		// The constructor does all the work: it shows the GPS alert when the GPS provider is off,
		// so the object is not kept.
		new CheckGPS(this);
		
		if(getIntent().hasExtra("TrackNo")){
			TextView tv_OrderNo = (TextView) findViewById(R.id.tv_OrderNo);
			// Appends the number after whatever label text the layout already holds, separated by
			// one space.
			tv_OrderNo.setText(tv_OrderNo.getText().toString()+" "+getIntent().getExtras().getString("TrackNo"));
		}
		
		if(getIntent().hasExtra("Status")){
			String status = getIntent().getExtras().getString("Status");
			
			TextView tv_OrderStatus = (TextView) findViewById(R.id.tv_OrderStatus);
			tv_OrderStatus.setText(status);
			
			TextView tv_ReceivedBy = (TextView) findViewById(R.id.tv_ReceivedBy);
			// For "Picked Up" the name typed is the sender's, matching the "Send By" error that
			// RecordUpdate shows.
			if(status.equals("Picked Up")){
				tv_ReceivedBy.setText("Send By: ");
			}
			
			// hide the receiver field for statuses that need no receiver name
			if(!(status.equals("Delivered") || status.equals("Returned to Sender") || status.equals("Picked Up"))){
				LinearLayout layout_ReceivedBy = (LinearLayout) findViewById(R.id.layout_ReceivedBy);
				layout_ReceivedBy.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The public void method taking a View is the form Android needs for a handler named in the
	 * layout's onClick. It reads "TrackNo" and "Status" from the intent again, so it expects the
	 * same extras onCreate used.
	 */
	public void RecordUpdate(View v){
		DatabaseHandler db = new DatabaseHandler(this);
		
		SessionManager session = new SessionManager(getApplicationContext());
		String DeviceID = session.getDeviceID();
		String OrderNo = getIntent().getExtras().getString("TrackNo");
		String Status = getIntent().getExtras().getString("Status");
		// Stays empty when no "Signature" extra was passed, and that empty value is both stored
		// and sent.
		String Signature = "";
		
		EditText et_ReceivedBy = (EditText) findViewById(R.id.et_ReceivedBy);
		String ReceivedBy = et_ReceivedBy.getText().toString();
		
		if(getIntent().hasExtra("Signature")){Signature = getIntent().getExtras().getString("Signature");}
		
		GPSLocation gpslocation = new GPSLocation(this);
		double GPSLongitude = gpslocation.getLongitude();
		double GPSLatitude = gpslocation.getLatitude();
		
		// A name is required only for the three statuses whose field stays visible; other statuses
		// pass with an empty ReceivedBy.
		if(ReceivedBy.equals("") && (Status.equals("Delivered") || Status.equals("Returned to Sender") || Status.equals("Picked Up"))){
			if(Status.equals("Delivered") || Status.equals("Returned to Sender")){
				new DialogManager().showDialogOK(this, "Record Update Failed", "\"Received By\" need to be filled.");
			}else{
				new DialogManager().showDialogOK(this, "Record Update Failed", "\"Send By\" need to be filled.");
			}
		}else if(DeviceID.equals("") || OrderNo.equals("") || Status.equals("")){
			new DialogManager().showDialogOK(this, "Record Update Failed", "Unknown Error - Action failed.");
		}else{
			Log.d("CDM - ActivityUpdateOrder", "Insert Sync");
			Sync sync = new Sync(DeviceID, OrderNo, Status, ReceivedBy, Signature, GPSLongitude, GPSLatitude);
			// The row is saved before any network attempt so the update survives a failed sync.
			// The returned row id is put on the Sync so that deleteSync can find the row later.
			int insertID = db.addSync(sync);
			sync.setSyncID(insertID);
			
			ConnectionDetector c = new ConnectionDetector(this);
			if(c.isConnectingToInternet()){
				try {
					// get() blocks this UI thread until the task finishes. The argument order must
					// match what SyncOrder reads positionally.
					String result = new SyncOrder().execute(OrderNo,Status,DeviceID,"0","current",ReceivedBy,Signature,Double.toString(GPSLongitude),Double.toString(GPSLatitude)).get();
					Log.d("CDM - ActivityUpdateOrder", result);
					JSONObject json = new JSONObject(result);
					// Only success equal to 1 removes the local row and returns to ActivityMain;
					// any other value shows the server's "msg" and keeps the row.
					if(json.has("success")){
						if(json.getInt("success") == 1){
							db.deleteSync(sync);
							new DisplayToast(this,"Order updated & synced",Toast.LENGTH_SHORT);
							startActivity(new Intent(this, ActivityMain.class));
						}else{
							// server error
							String msg = "";
							if(json.has("msg")){msg=msg+"Error: "+json.getString("msg");}
							new DialogManager().showDialogOK(this, "Order Saved but Failed to Sync Order", msg);
							Log.e("CDM - ActivityUpdateOrder", msg);
						}
					}
					// Checked separately from "success", so a reply holding both keys shows both
					// dialogs.
					if(json.has("JsonError")){
						new DialogManager().showDialogOKandDirectToNewActivity(this, "Order Saved but Failed to Sync Order", "Failed to connect to server, please sync your order later.",ActivityMain.class);
					}
				} catch (InterruptedException | ExecutionException | JSONException e) {
					new DialogManager().showDialogOK(this, "Order Saved but Failed to Sync Order", "Error: "+e.getMessage());
				}
			}else{
               // Offline: the row stays queued, and pressing OK opens ActivityMain.
               new DialogManager().showDialogOKandDirectToNewActivity(this, "Order Saved but Failed to Sync Order", "No internet connection detected, please sync your order later.",ActivityMain.class);
    		}
		}
	}
}
