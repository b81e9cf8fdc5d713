/*
 * Captures a handwritten signature drawn in a ViewSignature that is added to the screen's layout
 * at creation. Save turns what the layout shows into a Base64 PNG and forwards it, with the Status
 * and TrackNo extras this screen was started with, to ActivityUpdateOrder. Clear wipes the
 * drawing.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

public class ActivitySignature extends Activity {
	ViewSignature viewSignature;
	LinearLayout signatureLayout;
	boolean isEmpty;
	String imageName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature);
		new CheckGPS(this);
		
		signatureLayout = (LinearLayout) findViewById(R.id.LinearLayoutSignature);
		viewSignature = new ViewSignature(this);		
        signatureLayout.addView(viewSignature);
	}
	
	public void Clear(View v){		
		viewSignature.clear();
	}
	
	/**
	 * The image comes from the layout's drawing cache, so it holds everything the layout shows,
	 * scaled to 320x200 whatever the screen size. Encoding and logging happen before the emptiness
	 * check, but only a non-empty signature leads to ActivityUpdateOrder. The launching intent
	 * must carry Status and TrackNo extras.
	 */
	public void Save(View v) throws FileNotFoundException{		
		signatureLayout.setDrawingCacheEnabled(true);
		Bitmap b = Bitmap.createScaledBitmap ( signatureLayout.getDrawingCache(), 320, 200, true );
		String Signature = BitMapToString(b);		
		Log.d("CDM - ActivitySignature", Signature);
		
		isEmpty = viewSignature.getIsEmpty();		
		if(isEmpty == false){
			Intent intent = new Intent(getApplicationContext(),
					ActivityUpdateOrder.class);
			intent.putExtra("Signature", Signature);	
			intent.putExtra("Status", getIntent().getExtras().getString("Status"));	
			intent.putExtra("TrackNo",getIntent().getExtras().getString("TrackNo"));	
			startActivity(intent);		
		}else{
			new DialogManager().showDialogOK(this, "Error", "Signature is required.");			
		}
	}
	
	/**
	 * PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT adds line breaks to
	 * the output, and receivers of the string must accept them.
	 */
	public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}
