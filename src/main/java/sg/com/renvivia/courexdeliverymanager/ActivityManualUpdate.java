/*
 * Screen for opening an order's status by track number, typed into et_OrderNo or filled in from a
 * ZXing scan. Either path ends in CallOrder, which starts ActivityStatusList with the field's text
 * as the TrackNo extra.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ActivityManualUpdate extends Activity {

	private EditText et_OrderNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_update);
		new CheckGPS(this);
		
		
		// Store the order number
		et_OrderNo = (EditText) findViewById(R.id.et_OrderNo);
	}
	
	public void ScanOrder(View v)
	{
		// The scanner's answer comes back through onActivityResult below.
		IntentIntegrator scanIntegrator = new IntentIntegrator(this);
	    scanIntegrator.initiateScan();
	}
	
	// new onActivityResult used to handle scanner output
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// retrieve scan result
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if(scanningResult != null)
		{
			// we have a result
			String scanContent = scanningResult.getContents();
			if( scanContent != null ) {
				// process scanned content	
				et_OrderNo.setText(scanContent);
				
				// Runs after setText so CallOrder reads the scanned value; a scan with no contents
				// leaves the field as it was.
				CallOrder(et_OrderNo);
			}
		}
		else 
		{
			// invalid scan data or scan canceled
			Toast toast = Toast.makeText(this, "No scan data received!", Toast.LENGTH_SHORT);
	        toast.show();
		}
	}

	public void CallOrder(View v) {
		Intent intent = new Intent(this, ActivityStatusList.class);
		// Reads the text field rather than v, so it works whichever view is passed.
		intent.putExtra("TrackNo", et_OrderNo.getText().toString());
		startActivity(intent);
	}
	
	// Back button
	public void Menu(View v) {
		// Starts ActivityMain with no flags, unlike the CLEAR_TOP back handling used on the other
		// screens.
		Intent intent = new Intent(v.getContext(), ActivityMain.class);
		startActivity(intent);
	}
}
