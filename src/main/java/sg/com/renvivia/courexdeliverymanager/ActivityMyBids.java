/*
 * List screen of the user's bids that can be cancelled. On creation it runs GetListBundle for the
 * device, fills four parallel lists from the "Bidded" array and shows their labels. Tapping a row
 * fetches that bundle's info with a second GetListBundle call and shows it in a dialog. From
 * there, a confirm dialog runs BidBundle with "Cancel" and shows the server's message in a dialog
 * tied to this screen. Every request is waited on with get(), so the UI thread pauses until each
 * reply arrives.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyBids extends ListActivity {
	
	String DeviceID;
	/**
	 * Row labels; index i here matches index i in the three Bundle lists, since one loop fills all
	 * four.
	 */
	List<String> bundleList = new ArrayList<String>();
	
	ArrayList<String> BundleID = new ArrayList<String>();
	ArrayList<String> BundleDescription = new ArrayList<String>();
	ArrayList<String> BundleStatus = new ArrayList<String>();
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new CheckGPS(this);
        
        DeviceID = new SessionManager(getApplicationContext()).getDeviceID();
        
        try {
			// Listing call: device ID, an empty bundle ID and "1". The row click below sends a
			// bundle ID and an empty third argument instead.
			String result = new GetListBundle().execute(DeviceID, "", "1").get();
			Log.d("CDM - ActivityMyBids", result);
			
			JSONObject json = new JSONObject(result);
			
			if (json.has("JsonError")) {
				new DialogManager().showDialogOKandDirectToNewActivity(this, "Connection Error", json.getString("JsonError"), ActivityMain.class);
				// Returning here skips the adapter and click-listener setup below.
				return;
			} else if (json.has("Bidded")) {
				JSONArray bidded = json.getJSONArray("Bidded");
				
				for (int i = 0; i < bidded.length(); i++) {
					BundleID.add(bidded.getJSONObject(i).getString("BundleID").toString());
					BundleDescription.add(bidded.getJSONObject(i).getString("BundleDescription").toString());
					BundleStatus.add(bidded.getJSONObject(i).getString("BundleStatus").toString());
					// Each label is the bundle ID with a prefix, e.g. bundle "B7" shows as
					// "[Bidded] B7".
					bundleList.add("[Bidded] " + bidded.getJSONObject(i).getString("BundleID").toString());
				}
			} else {
				// A reply with neither key leaves the lists empty and only shows this notice.
				new DialogManager().showDialogOKandDirectToNewActivity(this, "Message", "Please note only bids can be cancelled will be listed here, currently you don't have bids can be cancelled.", ActivityMain.class);
			}			
		} catch (InterruptedException | ExecutionException | JSONException e) {
			// After a task or parse error, the list is still built from whatever rows were added
			// before it.
			new DialogManager().showDialogOK(this, "Error", e.getMessage());
		}
        
        // No setContentView is called; ListActivity supplies its own list, and activity_my_bids
        // serves as each row's layout.
        setListAdapter(new ArrayAdapter<String>(this, R.layout.activity_my_bids, bundleList));
      
        ListView listView = getListView();
        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		  final ProgressDialog dialog = new ProgressDialog(ActivityMyBids.this);
		  dialog.setMessage("Loading in progress, please wait.");
		  dialog.show();
		  
		  try {
			  	// The position picks the bundle ID for the tapped row from the parallel list.
			  	String result = new GetListBundle().execute(DeviceID, BundleID.get(position), "").get();
				Log.d("CDM - ActivityMyBids", result);
				
				JSONObject json = new JSONObject(result);
				
				// The "result" value is shown as plain text in the info dialog.
				if (json.has("result")) {
					showBundleInfo(BundleID.get(position), json.get("result").toString());
				}
				
				if (json.has("JsonError")) {
					new DialogManager().showDialogOKandDirectToNewActivity(ActivityMyBids.this, "Connection Error", json.getString("JsonError"), ActivityMain.class);
				}
				
			} catch (InterruptedException | ExecutionException | JSONException e) {
				new DialogManager().showDialogOK(ActivityMyBids.this, "Error", e.getMessage());
			}
		  // Runs after both the normal path and the caught errors, closing the progress dialog.
		  dialog.dismiss();
        	}
      });
	}
    
	/**
	 * Cancel Bid passes the bundle ID on to confirmCancelBid, so a second confirmation comes
	 * before any request is sent.
	 */
	private void showBundleInfo(final String BundleID, String info)
	{
		// Create an alert box
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
		// Set the message to display
		alertDialogBuilder.setTitle("Bundle "+BundleID+" Info")
		.setMessage(info) 
		// Set cancelable false for when the user clicks on the outside the Dialog Box
		// then it will remain show
		.setCancelable(false) // Set Button                        
		.setPositiveButton("Cancel Bid", new DialogInterface.OnClickListener(){
			public void onClick( DialogInterface dialog, int id ) {
				confirmCancelBid(BundleID);
			}
		})
		.setNegativeButton("Back", new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int id ) {
			dialog.cancel();
			}
		} );
			
		// Create the alert box
		AlertDialog alert = alertDialogBuilder.create();
		// show it
		alert.show();    
	}
	
	private void confirmCancelBid(final String BundleID)
	{
		// Create an alert box
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
		// Set the message to display
		alertDialogBuilder.setTitle("Bidding Confirmation")
		.setMessage("Would you like to cancel your bid on "+BundleID+"?") 
		// Set cancelable false for when the user clicks on the outside the Dialog Box
		// then it will remain show
		.setCancelable(false) // Set Button                        
		.setPositiveButton("Confirm Cancel", new DialogInterface.OnClickListener(){
			public void onClick( DialogInterface dialog, int id ) {
				try {
					// Same device ID and bundle ID as the info call, with "Cancel" as the action.
					String result = new BidBundle().execute(DeviceID, BundleID, "Cancel").get();
					Log.d("CDM - ActivityMyBids", "BidBundle: " + result);
					
					JSONObject json = new JSONObject(result);
					
					if (json.has("JsonError")) {
						new DialogManager().showDialogOKandDirectToNewActivity(ActivityMyBids.this, "Connection Error", json.getString("JsonError"), ActivityMain.class);
					} else {
						// json.get throws JSONException when "msg" is absent, and the catch turns
						// that into an Error dialog; otherwise the message dialog is given this
						// activity to refresh.
						new DialogManager().showDialogOKandRefreshActivity(ActivityMyBids.this, "Cancel Bid Message", json.get("msg").toString(), ActivityMyBids.this);
					}
					
				} catch (InterruptedException | ExecutionException | JSONException e) {
					new DialogManager().showDialogOK(ActivityMyBids.this, "Error", e.getMessage());
				}
			}
		})
		.setNegativeButton("Back", new DialogInterface.OnClickListener()
		{
			public void onClick( DialogInterface dialog, int id ) {
			dialog.cancel();
			}
		} );
			
		// Create the alert box
		AlertDialog alert = alertDialogBuilder.create();
		// show it
		alert.show();    
	}
    
    
    /**
     * Does not call super; CLEAR_TOP returns to an ActivityMain already in the task instead of
     * stacking a new one.
     */
    public void onBackPressed() {
		Intent intent = new Intent(this, ActivityMain.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
    
}
