/*
 * Shows one order's details, fetched by tracking number from Order, as views built in code inside
 * LinearLayoutOrder. onCreate reads the TrackNo extra and the device ID, waits for the reply, and
 * then appends headed sections through addText. Each line is added only when its key is in the
 * reply, and call and map buttons follow the contacts and addresses. The COD amount is kept in a
 * field and sent with TrackNo when Update Order opens ActivityStatusList. Error keys in the reply
 * are checked only after all views are built.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOrder extends ActionBarActivity{
	private LinearLayout layout;
	private String TrackNo, DeviceID;
	/**
	 * This stays 0 unless the reply has a COD key.
	 */
	private double cod = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		
		new CheckGPS(this);
		layout = (LinearLayout)findViewById(R.id.LinearLayoutOrder);
		
		SessionManager session = new SessionManager(this);
		DeviceID = session.getDeviceID();
	    Bundle extras = getIntent().getExtras();
		// The starting intent must carry a TrackNo extra, as ActivityRetrieveOrder's does.
		TrackNo = extras.getString("TrackNo");
		
		Log.d("CDM - ActivityOrder", "deviceID: " + DeviceID );
		Log.d("CDM - ActivityOrder", "trackNo: " + TrackNo );
		
		try {
			
			// get() waits for the Order task, so the reply is parsed and the views are built
			// before onCreate returns.
			String result = new Order().execute(DeviceID, TrackNo).get();
			Log.d("CDM - ActivityOrder", result);
			
			final JSONObject json = new JSONObject(result);
			
			//Deliver Information
			addText("Delivery Information", Typeface.BOLD);
			// Views are appended in call order, so the order of these checks is the on-screen
			// order. A missing key leaves out only its line, and the section heading is always
			// added.
			if(json.has("Payout"))
				addText("Payout : " + json.getString("Payout"), Typeface.NORMAL);
			if(json.has("ConnoteNo"))
				addText("Connote No. : " + json.getString("ConnoteNo"), Typeface.NORMAL);
			if(json.has("InternalRef"))
				addText("Internal Ref : " + json.getString("InternalRef"), Typeface.NORMAL);
			if(json.has("PickupDate"))
				addText("Pickup Date : " + json.getString("PickupDate"), Typeface.NORMAL);
			if(json.has("PickupTime"))
				addText("Pickup Time : " + json.getString("PickupTime"), Typeface.NORMAL);
			if(json.has("DeliverDate"))		
				addText("Deliver Date : " + json.getString("DeliverDate"), Typeface.NORMAL);			
			if(json.has("DeliverTime"))
				addText("Deliver Time : " + json.getString("DeliverTime"), Typeface.NORMAL);			
			
			//Item Information
			addText("\nItem Information", Typeface.BOLD);
			if(json.has("ItemDescription"))
				addText("Item Description : " + json.getString("ItemDescription"), Typeface.NORMAL);
			if(json.has("ItemWeight"))
				addText("Item Weight : " + json.getString("ItemWeight"), Typeface.NORMAL);
			if(json.has("ShippingType"))
				addText("Shipping Type : " + json.getString("ShippingType"), Typeface.NORMAL);			
			
			//Sender Info
			addText("\nShip From", Typeface.BOLD);
			if(json.has("SenderName"))
				addText("Name : " + json.getString("SenderName"), Typeface.NORMAL);			
			if(json.has("SenderCompany"))				
				addText("Company : " + json.getString("SenderCompany"), Typeface.NORMAL);			
			if(json.has("SenderAdd"))	
				addText("Address : " + json.getString("SenderAdd"), Typeface.NORMAL);			
			if(json.has("SenderAdd2"))
				addText("Building : " + json.getString("SenderAdd2"), Typeface.NORMAL);			
			if(json.has("SenderUnit"))
				addText("Unit No. : " + json.getString("SenderUnit"), Typeface.NORMAL);			
			if(json.has("SenderPostalCode"))
				addText("Postal Code : " + json.getString("SenderPostalCode"), Typeface.NORMAL);
			// The number is held in a final local so the click listener can use it. ACTION_CALL
			// places the call without opening the dialer first and needs the CALL_PHONE
			// permission.
			if(json.has("SenderContact")){
				final String SenderContact = json.getString("SenderContact");
				addText("Contact: " + SenderContact, Typeface.NORMAL);
				
			    Button btn_call = new Button(this);
			    btn_call.setText("Click To Call Sender");
			    btn_call.setLayoutParams(new ViewGroup.LayoutParams(
			    		LinearLayout.LayoutParams.WRAP_CONTENT,
			    		LinearLayout.LayoutParams.WRAP_CONTENT));
			    
			    btn_call.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
				        callIntent.setData(Uri.parse("tel:" + SenderContact));
				        startActivity(callIntent);
					}
			    });
			    layout.addView(btn_call);		    	
			}			
			
			// The search text prefers the street address and appends the building after a '+' when present.
			// The postal code is used only when there is no address. '+' stands for a space in the
			// query, so postal code "123456" gives "geo:0,0?q=Singapore+123456". geo:0,0 with q=
			// asks the map app to search by the text rather than go to coordinates.
			if(json.has("SenderAdd") || json.has("SenderPostalCode")){
				String addr4Search = "";
				
				if(json.has("SenderAdd")){
					if(json.has("SenderAdd2"))
						addr4Search = json.getString("SenderAdd") + "+" + json.getString("SenderAdd2");
					else
						addr4Search = json.getString("SenderAdd");
				}else{
					if(json.has("SenderPostalCode"))
						addr4Search = "Singapore+" + json.getString("SenderPostalCode");
				}
				
				// The search text is copied to a final local so the map button's listener can read
				// it after onCreate ends.
				final String addrForSearch = addr4Search;
				
			    Button btn_ViewMapS = new Button(this);
			    btn_ViewMapS.setText("View Sender Location");
			    btn_ViewMapS.setLayoutParams(new ViewGroup.LayoutParams(
			    		LinearLayout.LayoutParams.WRAP_CONTENT,
			    		LinearLayout.LayoutParams.WRAP_CONTENT));
			    
			    btn_ViewMapS.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
					        Uri.parse("geo:0,0?q=" + addrForSearch));
					        startActivity(intent);
					} 			    	
			    });
			    layout.addView(btn_ViewMapS);				
			}
			
			//Recipient
			addText("\nShip To", Typeface.BOLD);
			if(json.has("RecipientName"))
				addText("Name : " + json.getString("RecipientName"), Typeface.NORMAL);
			if(json.has("RecipientCompany"))
				addText("Company : " + json.getString("RecipientCompany"), Typeface.NORMAL);
			if(json.has("RecipientAdd"))
				addText("Address : " + json.getString("RecipientAdd"), Typeface.NORMAL);
			if(json.has("RecipientAdd2"))
				addText("Building : " + json.getString("RecipientAdd2"), Typeface.NORMAL);
			if(json.has("RecipientUnit"))
				addText("Unit No. : " + json.getString("RecipientUnit"), Typeface.NORMAL);
			if(json.has("RecipientPostalCode"))
				addText("Postal Code : " + json.getString("RecipientPostalCode"), Typeface.NORMAL);
			if(json.has("RecipientContact")){
				final String RecipientContact = json.getString("RecipientContact");
				addText("Contact: " + RecipientContact, Typeface.NORMAL);
				
			    Button btn_call = new Button(this);
			    btn_call.setText("Click To Call Recipient");
			    btn_call.setLayoutParams(new ViewGroup.LayoutParams(
			    		LinearLayout.LayoutParams.WRAP_CONTENT,
			    		LinearLayout.LayoutParams.WRAP_CONTENT));
			    
			    btn_call.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
				        callIntent.setData(Uri.parse("tel:" + RecipientContact));
				        startActivity(callIntent);
					}
			    });
			    layout.addView(btn_call);
			}	
			
			// The recipient search text follows the same rules as the sender's: RecipientAdd plus
			// "+" and RecipientAdd2 when present, otherwise "Singapore+" and RecipientPostalCode.
			if(json.has("RecipientAdd") || json.has("RecipientPostalCode")){
				String addr4Search = "";
				
				if(json.has("RecipientAdd")){
					if(json.has("RecipientAdd2"))
						addr4Search = json.getString("RecipientAdd") + "+" + json.getString("RecipientAdd2");
					else
						addr4Search = json.getString("RecipientAdd");					
				}else{
					if(json.has("RecipientPostalCode"))
						addr4Search = "Singapore+" + json.getString("RecipientPostalCode");					
				}				
				
				final String addrForSearch = addr4Search;
				
			    Button btn_ViewMapR = new Button(this);
			    btn_ViewMapR.setText("View Recipient Location");
			    btn_ViewMapR.setLayoutParams(new ViewGroup.LayoutParams(
			    		LinearLayout.LayoutParams.WRAP_CONTENT,
			    		LinearLayout.LayoutParams.WRAP_CONTENT));
	
			    btn_ViewMapR.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
					        Uri.parse("geo:0,0?q=" + addrForSearch));
					        startActivity(intent);
					} 			    	
			    });
			    layout.addView(btn_ViewMapR);				
			}
				
			//Additional Instruction
			addText("\nAddition Instruction", Typeface.BOLD);

			if(json.has("Instruction"))
				addText("Instruction: " + json.getString("Instruction"), Typeface.NORMAL);
			
			// getDouble accepts a number or a numeric string and throws JSONException for anything
			// else. That exception ends onCreate in the catch before any buttons are added.
			if(json.has("COD"))
				cod = json.getDouble("COD");
			
			//Update status button
			Button btn_UpdateOrder = new Button(this);
			btn_UpdateOrder.setText("Update Order");
			btn_UpdateOrder.setLayoutParams(new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));
			
			btn_UpdateOrder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {						
					Intent intent = new Intent(v.getContext(), ActivityStatusList.class);
					
					intent.putExtra("TrackNo", TrackNo);
					// Only a positive COD is sent, so ActivityStatusList gets no COD extra when
					// the value is 0. A reply with COD 12.5 sends the double 12.5.
					if(cod > 0)
						intent.putExtra("COD", cod);
					
					startActivity(intent);		
				}
			});
			layout.addView(btn_UpdateOrder);
			
			//Back to Menu button
			Button btn_Menu = new Button(this);
			btn_Menu.setText("Back to Menu");
			btn_Menu.setLayoutParams(new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));
			
			btn_Menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {						
					// ActivityMain starts with no intent flags here, unlike in onBackPressed.
					Intent intent = new Intent(v.getContext(), ActivityMain.class);
					startActivity(intent);		
				}
			});
			layout.addView(btn_Menu);		
			
			//Connection error: go back to the main menu
			if (json.has("JsonError")){
				new DialogManager().showDialogOKandDirectToNewActivity(ActivityOrder.this, "Connection Error", json.getString("JsonError"), ActivityMain.class);
			}	
			
			// This check runs after the layout is complete and does not depend on JsonError, so a
			// reply with both keys makes both dialog calls. Any msg key is treated as an error and
			// leads to ActivityMain.
			if (json.has("msg")){
				new DialogManager().showDialogOKandDirectToNewActivity(ActivityOrder.this, "Error", json.getString("msg"), ActivityMain.class);
			}	

		} catch (InterruptedException | ExecutionException | JSONException e) {
			// Views appended before the exception stay in the layout.
			new DialogManager().showDialogOK(ActivityOrder.this, "Error", e.getMessage());
		}
	}
	
	/**
	 * Appends one full-width line of text at the bottom of layout, with 10-pixel side margins.
	 * style is a Typeface constant such as BOLD or NORMAL, applied to the default family because
	 * the typeface argument is null. layout must be set before the first call, as onCreate does.
	 */
	public void addText(String value, int style) {
		  
		  TextView orderInfo = new TextView(this);
		  LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
		  llp.setMargins(10, 0, 10, 0);
		  
		  orderInfo.setLayoutParams(llp);

		  orderInfo.setTypeface(null, style);
		  orderInfo.setText(value);
		  layout.addView(orderInfo);
	} 
	
	//Return to the order list, clearing the activities above it
	@Override
	public void onBackPressed() {
	   Intent intent = new Intent(ActivityOrder.this, ActivityListOrder.class);
	   // super is not called here, so this screen closes only if CLEAR_TOP finds ActivityListOrder
	   // already below it in the task.
	   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	   startActivity(intent);
	}
}
