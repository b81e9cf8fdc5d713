/*
 * Handles GCM callbacks for the app. On registration it reports the registration id together with
 * the session's device ID to the server through GCMConnect. Messages and errors are broadcast as
 * text through CommonUtilities.displayMessage. For messages and deleted-message notices it also
 * builds a status-bar notification chosen by a type string. A "Logout" type additionally cancels
 * the ServerCom alarm and logs the session out.
 */
package sg.com.renvivia.courexdeliverymanager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.concurrent.ExecutionException;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";
    /**
     * Filled only in onRegistered, from the session, just before it is sent.
     */
    String DeviceID;

    public GCMIntentService() {
        super(CommonUtilities.SENDER_ID);
    }

    /**
     * Register the device with the server once GCM registration succeeds.
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {
        
        // The service itself serves as the Context for the session.
        SessionManager session = new SessionManager(this);
        DeviceID = session.getDeviceID(); 
    	
    	Log.e("CDM - GCMIntentService", "Device registered: regId = " + registrationId);
        CommonUtilities.displayMessage(context, "Your device registred with GCM");
        try {
			// Passes "Login" with the registration id as the third argument, so GCMConnect
			// includes "regId". get() blocks the calling thread until the request ends.
			String result = new GCMConnect().execute(DeviceID,"Login",registrationId).get();
			Log.d("CDM - GCMIntentService", result);
		} catch (InterruptedException | ExecutionException e) {
			Log.e("CDM - GCMIntentService", "" + e);
		}
        
    }

    /**
     * Nothing is done when the device is unregistered from GCM.
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }

    /**
     * 
     * Method called on Receiving a new message.
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        // Expects "type" and "msg" extras; the text is broadcast first and then the notification
        // is attempted.
        String type = intent.getExtras().getString("type");
        String message = intent.getExtras().getString("msg");
        CommonUtilities.displayMessage(context, message);
        generateNotification(context,type,message);
    }

    /**
     * Method called on receiving a deleted message
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        // Formats the gcm_deleted string resource with the count of deleted messages.
        String message = getString(R.string.gcm_deleted, total);
        CommonUtilities.displayMessage(context, message);
        // notifies user
        generateNotification(context,"Deleted",message);
    }

    /**
     * Method called on Error
     */
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error,errorId));
        // Leaves the retry decision to the superclass.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Create a notification to be displayed in the status bar.
     */
    @SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String type, String message) {
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        String title = context.getString(R.string.app_name);
        
        Intent notificationIntent;
        
        // The type selects the screen a tap opens; only "NewBids", "WinBids" and "Logout" produce
        // a notification.
        if(type.equals("NewBids")){
        	notificationIntent = new Intent(context, ActivityNewBids.class);
        }else if(type.equals("WinBids")){
        	// open track order
        	notificationIntent = new Intent(context, ActivityListOrder.class);
        }else if(type.equals("Logout")){
        	// got called to logout
        	// logout user & redirect to login screen

        	// cancel the alarm first
        	AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    		// AlarmManager cancels alarms whose PendingIntent matches this one, so it must be
    		// built with the same target and request code 0 used when scheduling.
    		Intent serverComIntent= new Intent(context,ServerCom.class);  
    		PendingIntent serverComPendingIntent=PendingIntent.getBroadcast(context, 0, serverComIntent, 0);
    		mgr.cancel(serverComPendingIntent);
            
        	// logout user
        	SessionManager session = new SessionManager(context);
        	session.logoutUser();
        	
            // redirect to login screen
        	notificationIntent = new Intent(context, ActivitySignin.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }else{
        	// Any other type, including the "Deleted" passed from onDeletedMessages, returns here
        	// without posting a notification.
        	return;
        }
        
        // setFlags replaces any flags already on the intent, so the intent ends with CLEAR_TOP
        // plus SINGLE_TOP.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent,0);
        
    	Notification notification = notificationBuilder.setContentTitle(title).setContentText(message).
    			setContentIntent(intent).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).
    			setSmallIcon(icon).setWhen(when).build();
    	
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Play default notification sound
        notification.defaults = Notification.DEFAULT_SOUND;

        // Vibrate
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify(0, notification);        

    }

}
