/*
 * Screen listing the device's orders. On creation it runs ListOrder with the session's device ID,
 * waits for the JSON reply, and turns it into views inside one LinearLayout. A "msg" key becomes a
 * text line, each entry of "orders" becomes a button, and "JsonError" raises a dialog that leads
 * back to ActivityMain.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListOrder extends Activity {

	private Button btn;

	private String DeviceID;
	private String[] TrackNo;
	private String[] Activity;

	private LinearLayout layout;
	private TextView msg;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_order);
		new CheckGPS(this);
		Log.d("CDM - ActivityListOrder", "dialog show");

		layout = (LinearLayout) findViewById(R.id.LinearLayoutListOrder);
		msg = new TextView(this);
		try {
			
			DeviceID = new SessionManager(this).getDeviceID();
			Log.d("CDM - ActivityListOrder", DeviceID);
			
			// get() blocks onCreate until the task ends; its interrupt and execution failures land
			// in the catch below.
			String result = new ListOrder().execute(DeviceID).get();
			
			Log.d("CDM - ActivityListOrder", result);

			JSONObject json = new JSONObject(result);

			// The three keys are checked independently, so one reply can show a message, buttons
			// and an error dialog together.
			if (json.has("msg")) {
				msg.setText(json.getString("msg"));
				layout.addView(msg);
			}

			if (json.has("orders")) {
				JSONArray orders = json.getJSONArray("orders");

				TrackNo = new String[orders.length()];
				Activity = new String[orders.length()];
				// Each order yields a full-width button labelled "TrackNo - Activity", e.g. "A100
				// - Pickup", whose listener is given that order's track number.
				for (int i = 0; i < orders.length(); i++) {
					TrackNo[i] = orders.getJSONObject(i).getString("TrackNo").toString();
					Activity[i] = orders.getJSONObject(i).getString("Activity").toString();

					btn = new Button(this);
					btn.setText(TrackNo[i] + " - " + Activity[i]);
					btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					btn.setOnClickListener(new MyClickListener(TrackNo[i], this));
					layout.addView(btn);
				}
			}

			
			if (json.has("JsonError")) {
				new DialogManager().showDialogOKandDirectToNewActivity(this, "Connection Error", json.getString("JsonError"), ActivityMain.class);
			}

		} catch (InterruptedException | ExecutionException | JSONException e) {
			new DialogManager().showDialogOK(this, "Error", e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the progress dialog that MyClickListener opened for the order it loads.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Does not call super; CLEAR_TOP returns to an ActivityMain already in the task and drops the
	 * screens above it.
	 */
	public void onBackPressed() {
		Intent intent = new Intent(this, ActivityMain.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
}
