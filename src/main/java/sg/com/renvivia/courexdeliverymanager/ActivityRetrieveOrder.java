/*
 * Lets the user type or scan an order number, then opens ActivityOrder with it as the TrackNo
 * extra. A scan goes through ZXing's IntentIntegrator and comes back in onActivityResult, which
 * fills the field and goes straight to GetOrder.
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

public class ActivityRetrieveOrder extends Activity{
	private EditText et_OrderNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_order);
		
		new CheckGPS(this);
		et_OrderNo = (EditText)findViewById(R.id.et_OrderNo);
	}
	
	public void ScanOrder(View v) {
		IntentIntegrator scanIntegrator = new IntentIntegrator(this);
	    scanIntegrator.initiateScan();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
	    
	    // parseActivityResult returns null for results that are not from a scan. A cancelled scan
	    // gives null contents and is ignored without a toast.
	    if (scanningResult != null) {  
	        String scanContent = scanningResult.getContents();  
	        
	        if(scanContent != null){	        	
	        	et_OrderNo.setText(scanContent);
	        	// Passing the EditText works because GetOrder uses its View only for getContext().
	        	GetOrder(et_OrderNo);
	        }
	    }else{  
	        Toast toast = Toast.makeText(getApplicationContext(),  
	                "No scan data received!", Toast.LENGTH_SHORT);  
	        toast.show();  
	    }  		
	}
	
	public void GetOrder(View v) {		
		Intent intent = new Intent(v.getContext(), ActivityOrder.class);
		// The field's text is sent as it stands, even when empty.
		intent.putExtra("TrackNo", et_OrderNo.getText().toString());
		startActivity(intent);
	}
	
	public void Menu(View v) {
		Intent intent = new Intent(v.getContext(), ActivityMain.class);
		startActivity(intent);
	}
}
