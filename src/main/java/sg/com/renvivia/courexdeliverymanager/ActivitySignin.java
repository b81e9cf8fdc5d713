/*
 * Handles sign-in: on creation it may show a session-timeout dialog, checks the app version with
 * the server and opens the session store. Login sends the credentials through the Signin task and
 * reads activated and deviceId from the reply. It then calls GCMStart, which uses that deviceId,
 * so the call must come after the reply is parsed. Only when GCMStart returns true does it store
 * the session, start the repeating ServerCom alarm and open ActivityMain. Two back presses send
 * the user to the home screen.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySignin extends Activity {

	private String tv_version_text;
	private TextView tv_version;
	private EditText et_Username;
	private EditText et_Password;
	private String uid;
	private String pwd;
	private int activated;
	private String deviceId;
	private SessionManager session;
	
	
	private int backButtonCount=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);

		// The dialog depends on the isSessionTimeOut extra alone; without extras, or with the flag
		// absent, no dialog is shown.
		if(getIntent().getExtras() != null){
			boolean isSessionTimeOut = getIntent().getExtras().getBoolean("isSessionTimeOut", false);
			
			if(isSessionTimeOut){
				new DialogManager().showDialogOK(this, "Session Timeout", "Please login again.");
			}
		}
		
		new CheckGPS(this);		

		tv_version = (TextView) findViewById(R.id.tv_Version);
		// The version text shown in the layout is the value sent to the server for the version
		// check.
		tv_version_text = tv_version.getText().toString();

		try {
			// get() blocks the UI thread until the task finishes; a failure inside the task
			// arrives here as ExecutionException and is caught below.
			String result = new CheckVersion().execute(tv_version_text)
					.get();
			JSONObject json = new JSONObject(result);
			if (json.has("isLatestVersion")) {
				int isLatestVersion = json.getInt("isLatestVersion");

				if (isLatestVersion == 0) {
					new DisplayToast(this, "Please update to the latest version asap", Toast.LENGTH_LONG);
				}
			}
			if (json.has("JsonError")) {
				new DialogManager().showDialogOKandDirectToNewActivity(this, "Connection Error", json.getString("JsonError"), ActivityMain.class);
			}

		} catch (InterruptedException | ExecutionException | JSONException e) {
			new DialogManager().showDialogOK(this, "Error", e.getMessage());
		}
		
		session = new SessionManager(this);
		Log.d("CDM - ActivitySignin", "User Login Status:" + session.isLoggedIn());
		
		et_Username = (EditText) findViewById(R.id.et_Username);
		et_Password = (EditText) findViewById(R.id.et_Password);
	}	

	public void Login(View v) {

		uid = et_Username.getText().toString();
		pwd = et_Password.getText().toString();

		// An empty username or password gets the same message as wrong credentials, and no request
		// is sent.
		if (!uid.equals("") && !pwd.equals("")) {

			try {
				String result = new Signin().execute(uid, pwd).get();
				Log.d("CDM - ActivitySignin", result);
				JSONObject json = new JSONObject(result);
				if (json.has("success")) {
					int success = json.getInt("success");

					if (success == 1) {
						// getInt and getString throw JSONException if a success reply lacks these
						// keys; the catch below turns that into an error dialog.
						activated = json.getInt("activated");
						deviceId = json.getString("deviceId");
						
						if(GCMStart(this) == true){
							new DisplayToast(this, "Login success.", Toast.LENGTH_SHORT);
							session.createLoginSession(uid, deviceId, activated);
							ServerComStart(this);
							
							Intent i = new Intent(this, ActivityMain.class);
							startActivity(i);
						}else
							new DisplayToast(this, "Failed to login, please try again.", Toast.LENGTH_SHORT);
						
					} else {
						new DialogManager().showDialogOK(this, "Failed to login",
								"Please ensure your username and password are correct.");
					}
				}
				// This check runs separately from the success branch, so one reply can trigger
				// both a login result and a connection-error dialog.
				if (json.has("JsonError")) {
					new DialogManager().showDialogOKandDirectToNewActivity(this, "Connection Error", json.getString("JsonError"), ActivityMain.class);
				}
			} catch (InterruptedException | ExecutionException | JSONException e) {
				new DialogManager().showDialogOK(this, "Error", e.getMessage());
			}

		} else {
			new DialogManager().showDialogOK(this, "Failed to login",
					"Please ensure your username and password are correct.");
		}
	}
	
	public void Register(View v){		
		Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://courier.example/dp.php"));        
        startActivity(intent);
	}
	
	public void Help(View v){		
		new DialogManager().showDialogHelp(this);		
	}
	
	public void ForgetPassword(View v){		
		Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://courier.example/forgetpasswd.php"));        
        startActivity(intent);
	}
	
	/**
	 * Broadcasts to ServerCom every 120*1000 ms (2 minutes), first right away, and RTC_WAKEUP
	 * wakes the device for it. Because the request code and intent stay the same, calling this
	 * again replaces the existing alarm rather than adding a second one.
	 */
	public void ServerComStart(Context context){		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ServerCom.class);                                    
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),120*1000, pendingIntent);
	}
	
	/**
	 * Only logs the message carried by DISPLAY_MESSAGE_ACTION broadcasts while it is registered.
	 */
	private final BroadcastReceiver mHandleMessageReceiver =
    		new BroadcastReceiver() {
				
    		    @Override
    		    public void onReceive(Context context, Intent intent) {
    		        String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
    		        Log.d("CDM - ActivitySignin", "New Message: "+ newMessage);
    		    }
    		};
	
	/**
	 * Returns false when there is no connection. When no registration id is stored, it asks GCM to
	 * register and returns true at once, without waiting for the result. When an id exists, it
	 * returns true only if the server's Login report answers success 1.
	 */
	public boolean GCMStart(Context context){
		boolean is_success = false;
		
		ConnectionDetector cd = new ConnectionDetector(this);
		 
        // Check for internet connection
        if (!cd.isConnectingToInternet()) {
            Log.d("CDM - ActivitySignin", "Internet Connection Error");
        }else{                      
          // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(this);                      
        // Make sure the manifest was properly set.
        GCMRegistrar.checkManifest(this);                      
        // This registration is matched by the unregisterReceiver call in onDestroy.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
        // Get GCM registration id
        final String regId = GCMRegistrar.getRegistrationId(this);
        Log.d("CDM - ActivitySignin", "regId: "+ regId);
        // Check if regid already presents
        if (regId.equals("")) {
            // Registration is not present, register now with GCM			
        	GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
        	Log.d("CDM - ActivitySignin", "GCMRegistrar.register");        	
        	is_success = true;
        } else {
            // Device is already registered on GCM, report the login to the server
            try {
            	String result = new GCMConnect().execute(deviceId, "Login", regId).get();
            	Log.d("CDM - ActivitySignin", result);
				JSONObject json = new JSONObject(result);
				// getInt throws if success is missing, which jumps to the catch and skips the
				// JsonError check below.
				if (json.getInt("success") == 1){
					Log.d("CDM - ActivitySignin", "Login Success");
					is_success = true;
				}
				if (json.has("JsonError")) {
					new DialogManager().showDialogOKandDirectToNewActivity(this, "Connection Error", json.getString("JsonError"), ActivityMain.class);
				}
            } catch (InterruptedException | ExecutionException | JSONException e) { 
            	new DialogManager().showDialogOK(this, "Error", e.getMessage());
            }
        }
        }
		return is_success;        
	}
	
	@Override
    protected void onDestroy() {
		try {
			// unregisterReceiver throws if GCMStart never registered the receiver, for example
			// with no connection; the catch keeps onDestroy going so that super.onDestroy still
			// runs.
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);        	
        	Log.d("CDM - ActivitySignin", "unregisterReceiver");
        } catch (Exception e) {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
        super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		Log.d("CDM - ActivitySignin", "onBackPressed Called "+ backButtonCount);
		// The counter is never reset, so after the first press, which shows the toast and moves
		// the count from 0 to 1, every later press opens the home screen. The activity is not
		// finished.
		if(backButtonCount>=1)
		{			
			Intent intent = new Intent(Intent.ACTION_MAIN);
		    intent.addCategory(Intent.CATEGORY_HOME);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		}
		else
		{			
		    Toast.makeText(this, "Press the back button once again to close the application.", Toast.LENGTH_SHORT).show();
		    backButtonCount++;
		}
	}
	
	
}
