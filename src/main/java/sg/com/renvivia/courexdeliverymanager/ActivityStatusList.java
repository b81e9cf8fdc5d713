/*
 * Lists fixed delivery statuses and routes a tap by the status text. Delivered, Picked Up and
 * Returned to Sender go to ActivitySignature; Delivered with a COD extra first asks the courier to
 * enter the collected cash. Every other status goes straight to ActivityUpdateOrder. Each route
 * passes the chosen text as Status along with the TrackNo extra this screen received.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class ActivityStatusList extends ListActivity {

	/**
	 * These strings are both the shown labels and the Status values sent on. Routing compares them
	 * by exact text, so renaming an entry changes where it leads.
	 */
	String[] STATUS = new String[] { "Delivered", "Picked Up", "In Warehouse",
			"In Transit", "Returned to Sender", "Failed Pickup",
			"Undelivered - No One Home", "Undelivered - Wrong Address",
			"Undelivered - Moved", "Undelivered - Not Willing to Accept",
			"Undelivered - Incomplete Address",
			"Undelivered - Other" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new CheckGPS(this);
		setListAdapter(new ArrayAdapter<String>(this, R.layout.activity_status_list, STATUS));
		ListView listView = getListView();
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The adapter's layout resource must be a TextView, so the clicked row can be cast
				// and its text read.
				final String status = ((TextView) view).getText().toString();
				if (status.equals("Delivered") || status.equals("Picked Up") || status.equals("Returned to Sender")){
					// Only the presence of COD is tested, so a passed amount of 0 still opens the
					// cash dialog.
					if (status.equals("Delivered") && getIntent().hasExtra("COD") == true){
						final double cod = getIntent().getExtras().getDouble("COD");
						final EditText et_cod = new EditText(ActivityStatusList.this);
						final DialogNoAutoDismiss codcheckDialog = new DialogNoAutoDismiss(ActivityStatusList.this);
						codcheckDialog.setTitle("Cash On Delivery");
						codcheckDialog.setMessage("Please collect cash of S$"+cod+" and enter the amount below.");
				    	et_cod.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						codcheckDialog.setView(et_cod);
						codcheckDialog.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Log.d("CDM - ActivityStatusList", et_cod.getText().toString());
										// Rejecting "" and "." avoids the NumberFormatException
										// that parseDouble would throw for them.
										if(!et_cod.getText().toString().equals("") && !et_cod.getText().toString().equals(".")){
												// This is an exact double comparison of the parsed
												// text: for a COD of 12.5, both "12.5" and "12.50"
												// parse to 12.5 and match, while "12.49" opens the
												// mismatch dialog.
												if(cod != Double.parseDouble(et_cod.getText().toString())){
													AlertDialog.Builder resultDialog = new AlertDialog.Builder(ActivityStatusList.this);
													resultDialog.setTitle("Result");
													resultDialog.setMessage("Amount entered: S$"+et_cod.getText().toString()+"\nAmount to be collect: S$"+cod+"\nThe amount you have entered does not match the amount to be collected.\nPlease make sure you collect the correct amount.");
													// Lets the courier continue to the signature with a
													// mismatched amount; the entered value is not passed
													// on.
													resultDialog.setPositiveButton("Proceed Anyway",
															new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog,
																		int which) {
																	Intent intent = new Intent(
																			ActivityStatusList.this,
																			ActivitySignature.class);
																	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																	intent.putExtra("Status",
																			((TextView) view).getText()
																					.toString());
																	intent.putExtra(
																			"TrackNo",
																			getIntent()
																					.getExtras()
																					.getString("TrackNo"));
																	startActivity(intent);
																	
																}
															});
													// A null listener just dismisses this result dialog
													// so the amount can be re-entered.
													resultDialog.setNegativeButton("Back To Change Amount", null);
													resultDialog.show();
												}else{
													Intent intent = new Intent(
															ActivityStatusList.this,
															ActivitySignature.class);
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent.putExtra("Status",
															((TextView) view).getText()
																	.toString());
													intent.putExtra(
															"TrackNo",
															getIntent()
																	.getExtras()
																	.getString("TrackNo"));
													startActivity(intent);
												}
										}else{
											new DialogManager().showDialogOK(ActivityStatusList.this, "Error", "Please enter the amount you collected.");											
										}																			
									}
								});
						
						codcheckDialog.setNegativeButton("CANCEL",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
						codcheckDialog.show();						
					}else{
						Intent intent = new Intent(ActivityStatusList.this,
								ActivitySignature.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("Status", ((TextView) view).getText()
								.toString());
						intent.putExtra("TrackNo", getIntent().getExtras()
								.getString("TrackNo"));
						startActivity(intent);
					}
				}else{
					// Statuses outside the three above need no signature and go straight to the
					// update screen.
					Intent intent = new Intent(ActivityStatusList.this,
							ActivityUpdateOrder.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("Status", ((TextView) view).getText()
							.toString());
					intent.putExtra("TrackNo", getIntent().getExtras()
							.getString("TrackNo"));
					startActivity(intent);
				}
				
			}
		});
	}
}
