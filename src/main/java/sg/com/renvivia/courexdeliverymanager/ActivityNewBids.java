/*
 * Lists bundles open for bidding, fetched page by page through GetListBundle, and lets the user
 * open one and bid on it. onCreate loads page 1 into four parallel lists and puts an ArrayAdapter
 * over the display strings. The scroll listener appends later pages to the same lists whenever the
 * last row comes into view. A tap maps the row position to an ID in BundleID and fetches that
 * bundle's details for showBundleInfo, which leads to confirmBid and then BidBundle. Each network
 * call waits on get() before the code goes on.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNewBids extends ListActivity{
	
	/**
	 * Display rows for the adapter. Index i here matches index i in BundleID, BundleDescription
	 * and BundleStatus, because each reply row appends to all four together.
	 */
	List<String> bundleList = new ArrayList<String>();
	ArrayList<String> BundleID = new ArrayList<String>();
	ArrayList<String> BundleDescription = new ArrayList<String>();
	ArrayList<String> BundleStatus = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	
	SessionManager session;
	String DeviceID;
	/**
	 * Next page to request. Each fetch sends the current value and then increments it, so onCreate
	 * asks for page 1 and the first scroll load asks for page 2.
	 */
	int page;
	String tv_noOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new CheckGPS(this);
		session = new SessionManager(ActivityNewBids.this);
		DeviceID = session.getDeviceID();
		page = 1;
		
		try {
			// The four-argument form with an empty ID is the paging call; get() waits for the
			// reply, so the rows exist before the adapter is built below.
			String result = new GetListBundle().execute(DeviceID, "", "0", Integer.toString(page++)).get();
			Log.d("CDM - ActivityNewBids", result);
			
			JSONObject json = new JSONObject(result);
						
			if(json.has("Crowd")){
				JSONArray jsonArray = json.getJSONArray("Crowd");
				
				for(int i=0 ; i < jsonArray.length() ; i++)
				{
					BundleID.add(jsonArray.getJSONObject(i).getString("BundleID").toString()); 
					BundleDescription.add(jsonArray.getJSONObject(i).getString("BundleDescription").toString());
					BundleStatus.add(jsonArray.getJSONObject(i).getString("BundleStatus").toString());
					
					// A row shows the ID and then the description, or the status when the
					// description is empty. For example, ID "B1", description "" and status "New"
					// give "B1\nNew".
					String display = "";
					if(jsonArray.getJSONObject(i).getString("BundleDescription").toString().equals("")){
						display = jsonArray.getJSONObject(i).getString("BundleID").toString() + "\n" + 
					    jsonArray.getJSONObject(i).getString("BundleStatus").toString();
					}else{
						display = jsonArray.getJSONObject(i).getString("BundleID").toString() + "\n" + 
						jsonArray.getJSONObject(i).getString("BundleDescription").toString();
					}
					
					bundleList.add(display);
				}
			}			
			
			// This runs after the Crowd rows are copied. On a connection error the return skips
			// building the adapter and both listeners.
			if (json.has("JsonError")){//Connection error
				new DialogManager().showDialogOKandDirectToNewActivity(ActivityNewBids.this, "Connection Error", json.getString("JsonError"), ActivityMain.class);
				return;
			}
			// With neither Crowd nor JsonError the message dialog is shown, but setup continues
			// and the list stays empty.
			if(!json.has("Crowd")){
				new DialogManager().showDialogOKandDirectToNewActivity(ActivityNewBids.this, "Message", "No new bids available, please check back later.", ActivityMain.class);
			}
			
		} catch (InterruptedException | ExecutionException | JSONException e) {
			// Setup still continues with any rows added before the failure.
			new DialogManager().showDialogOK(ActivityNewBids.this, "Error", e.getMessage());
		}
		
		adapter =  new ArrayAdapter<String>(this,R.layout.activity_new_bids, bundleList);
		setListAdapter(adapter);
		
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				final ProgressDialog progressDialog = new ProgressDialog(ActivityNewBids.this);
				progressDialog.setMessage("Loading in progress, please wait.");
				progressDialog.show();
				
				try {
					// position indexes BundleID directly, which holds because BundleID and the
					// adapter's list grow in step. This three-argument form sends the tapped
					// bundle's ID with no page, and only the result key is shown.
					String result = new GetListBundle().execute(DeviceID, BundleID.get(position), "").get();
					Log.d("CDM - ActivityNewBids", result);
					JSONObject json = new JSONObject(result);
					
					if (json.has("result")){
						showBundleInfo(BundleID.get(position), json.get("result").toString());
					}	
					
					if (json.has("JsonError")){
						new DialogManager().showDialogOKandDirectToNewActivity(ActivityNewBids.this, "Connection Error", json.getString("JsonError"), ActivityMain.class);
					}	

				} catch (InterruptedException | ExecutionException | JSONException e) {
					new DialogManager().showDialogOK(ActivityNewBids.this, "Error", e.getMessage());
				}
				
				progressDialog.dismiss();
			}
		});
		
		lv.setOnScrollListener(new AbsListView.OnScrollListener(){
			 
			// These are kept per listener. lastTotalItemCount is the item count recorded at the
			// last reply that had an end key, and end becomes 1 once the reply reports 1; both
			// guard against repeated loads.
			private int lastTotalItemCount = 0;
			private int end =0;
		
			@Override
			public void  onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
				//onScroll gets called while scrolling, but also when layout changes (softkeyboard appearing/disappearing for example).
		        final boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
		        
		        // A load runs only when the last row is visible, the list is not empty, the count
		        // differs from the recorded one, and end is not 1. For example, 10 rows with
		        // firstVisibleItem 5 and 5 visible gives 5 + 5 = 10, so a load runs. If
		        // lastTotalItemCount is already 10, nothing runs, which stops repeated onScroll
		        // calls at the same count from fetching again.
		        if (loadMore && totalItemCount != 0 && lastTotalItemCount != totalItemCount && end!=1){
		        	
		        	Log.d("CDM - ActivityNewBids", "lastTotalItemCount " + lastTotalItemCount);
					Log.d("CDM - ActivityNewBids", "totalItemCount " + totalItemCount);
					
					try {
						String result = new GetListBundle().execute(DeviceID, "", "0", Integer.toString(page++)).get();
						Log.d("CDM - ActivityNewBids", result);
						JSONObject json = new JSONObject(result);
									
						if(json.has("Crowd")){
							JSONArray jsonArray = json.getJSONArray("Crowd");
							
							for(int i=0 ; i < jsonArray.length() ; i++)
							{
								BundleID.add(jsonArray.getJSONObject(i).getString("BundleID").toString()); 
								BundleDescription.add(jsonArray.getJSONObject(i).getString("BundleDescription").toString());
								BundleStatus.add(jsonArray.getJSONObject(i).getString("BundleStatus").toString());
								
								String display = "";
								if(jsonArray.getJSONObject(i).getString("BundleDescription").toString().equals("")){
									display = jsonArray.getJSONObject(i).getString("BundleID").toString() + "\n" + 
								    jsonArray.getJSONObject(i).getString("BundleStatus").toString();
								}else{
									display = jsonArray.getJSONObject(i).getString("BundleID").toString() + "\n" + 
									jsonArray.getJSONObject(i).getString("BundleDescription").toString();
								}
								
								bundleList.add(display);
								// This runs after each appended row so the ListView re-reads the
								// shared list.
								adapter.notifyDataSetChanged();
							}
						}			
						
						if (json.has("JsonError")){//Connection error
							new DialogManager().showDialogOKandDirectToNewActivity(ActivityNewBids.this, "Connection Error", json.getString("JsonError"), ActivityMain.class);
						}else{
							// The count is recorded only when the reply carries an end key. A
							// reply without one leaves the old count, so the same total can
							// trigger another load.
							if(json.has("end")){
								lastTotalItemCount = totalItemCount;
								if(json.getInt("end") == 1){
									end = 1;
									new DisplayToast(ActivityNewBids.this, "List is fully loaded.", Toast.LENGTH_SHORT);
								}
							}
						}
						
					} catch (InterruptedException | ExecutionException | JSONException e) {
						new DialogManager().showDialogOK(ActivityNewBids.this, "Error", e.getMessage());
					}
				}
			}
		 
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {			
			}
		 
		});
	}
	
	/**
	 * The BundleID parameter hides the list field of the same name, so here and in the listeners
	 * it is a single ID string. The dialog is not cancelable: Bid sends unactivated sessions to
	 * ActivityMain and passes the rest to confirmBid, and Back only cancels.
	 */
	private void showBundleInfo(final String BundleID , String msg) {
	    // Build the alert dialog
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    alertDialogBuilder.setTitle("Bundle " + BundleID + " Info")
	            .setMessage(msg)
	            .setCancelable(false)
	            .setPositiveButton("Bid", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                	if(session.getActivated() == 0){
	                		new DialogManager().showDialogOKandDirectToNewActivity(ActivityNewBids.this, "Activation Requested", "In order to start bidding, you need to activate your account.", ActivityMain.class);
	                	}else{
	                		confirmBid(BundleID);
	                	}
	                }
	            })
	            .setNegativeButton("Back", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	                }
	            });
	    AlertDialog alert = alertDialogBuilder.create();
	    // show alert
	    alert.show();
	}	
	
	/**
	 * This is a second, non-cancelable confirmation before BidBundle runs with the device ID, this
	 * ID and "Bid". org.json's get throws JSONException when msg is absent, and the catch shows
	 * that as an error dialog.
	 */
	private void confirmBid(final String BundleID) {
	    // Build the alert dialog
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    alertDialogBuilder.setTitle("Bidding Confirmation")
	            .setMessage("Would you like to confirm your bid on " + BundleID + "?")
	            .setCancelable(false)
	            .setPositiveButton("Confirm Bid", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    try {
							String result = new BidBundle().execute(DeviceID, BundleID, "Bid").get();
							Log.d("CDM - ActivityNewBids", "BidBundle: " + result);
							JSONObject json = new JSONObject(result);
							
							if (json.has("JsonError")){//Connection error
								new DialogManager().showDialogOKandDirectToNewActivity(ActivityNewBids.this, "Connection Error", json.getString("JsonError"), ActivityMain.class);
							}else{								
								new DialogManager().showDialogOKandRefreshActivity(ActivityNewBids.this, "Bid Message", json.get("msg").toString(), ActivityNewBids.this);
							}					
						} catch (InterruptedException | ExecutionException | JSONException e) {
							new DialogManager().showDialogOK(ActivityNewBids.this, "Error", e.getMessage());
						}
	                }
	                
	            })
	            .setNegativeButton("Back", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	                }
	            });
	    AlertDialog alert = alertDialogBuilder.create();
	    // show alert
	    alert.show();
	}
	
	//Return to the main menu, clearing the activities above it
	@Override
	public void onBackPressed() {
	   Intent intent = new Intent(ActivityNewBids.this, ActivityMain.class);
	   // super.onBackPressed() is not called, so this screen closes only if CLEAR_TOP finds
	   // ActivityMain already below it in the task.
	   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   startActivity(intent);
	}
}
