package sg.com.renvivia.courexdeliverymanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Wraps the "AndroidHivePref" preferences file, which holds the login flag, name, device ID,
 * activation state and login time.
 */
public class SessionManager
{
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    boolean isSessionTimeOut = false;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Shared preferences file name
    private static final String PREF_NAME = "AndroidHivePref";

    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_NAME = "name";
    public static final String KEY_DEVICEID = "deviceId";
    public static final String KEY_ACTIVATED = "activated";
    public static final String KEY_CREATETIME = "createTime";

    // Constructor
    public SessionManager(Context context)
    {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
    }

    // Create login session
    public void createLoginSession(String name, String DeviceID, int Activated)
    {
        // All five values go into one commit, so the session is stored as a whole.
        editor = pref.edit();
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Storing name in pref
        editor.putString(KEY_NAME, name);
        // Storing device ID in pref
        editor.putString(KEY_DEVICEID, DeviceID);
        // Storing activation state in pref
        editor.putInt(KEY_ACTIVATED, Activated);
        // Storing login time in pref
        editor.putInt(KEY_CREATETIME,  (int) (System.currentTimeMillis() / 1000L));
        // commit changes
        editor.commit();
    }


    // getName()
    public String getName()
    {
        return pref.getString(KEY_NAME, null);
    }

    // Device ID
    public String getDeviceID()
    {
        // Null when nobody has signed in or after the file has been cleared.
        return pref.getString(KEY_DEVICEID, null);
    }

    // Activated
    public int getActivated()
    {
        // Defaults to 0 when no activation state has been stored.
        return pref.getInt(KEY_ACTIVATED, 0);
    }

    // Activated - Set
    public void setActivated(int Active)
    {
        editor  = pref.edit();
        editor.putInt(KEY_ACTIVATED, Active);
        // commit changes
        editor.commit();
    }

    // Check login method will check user login status. If false it will redirect user to login page, otherwise logs out once the session is older than 24 hours
    public void checkLogin()
    {
        // Check login status
        if (!this.isLoggedIn())
        {
            Intent i = new Intent(_context, ActivitySignin.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Staring Login Activity
            _context.startActivity(i);
        }
        else
        {
            // Session age in seconds. A missing create time reads as 0, which gives the full epoch
            // age and forces a logout.
            int sessionAge = (int) (System.currentTimeMillis() / 1000L) - this.pref.getInt(KEY_CREATETIME,0);

            // Example: a login 90,000 seconds ago exceeds 86,400, so the session ends.
            if (sessionAge> 24*60*60) // 24hr
            {
                // Set before logoutUser so the sign-in screen receives the timeout flag.
                isSessionTimeOut = true;
                logoutUser();
            }
        }

    }

    // Clear session details
    public void logoutUser()
    {
        // Stops the alarm first so ServerCom does not fire again for a logged-out device.
        ServerComStop(_context);

        // Clearing all data from Shared Preferences
        editor = pref.edit();
        editor.clear();
        editor.commit();

        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, ActivitySignin.class);
        i.putExtra("isSessionTimeOut", isSessionTimeOut);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Staring Login Activity
        _context.startActivity(i);
    }

    // Quick check for login
    public boolean isLoggedIn()
    {
        // A missing device ID wipes the whole file, so IS_LOGIN then reads false and the user
        // counts as logged out.
        if (this.getDeviceID()==null)
        {
            ServerComStop(_context);

            // Clearing all data from Shared Preferences
            editor = pref.edit();
            editor.clear();
            editor.commit();
        }
        return pref.getBoolean(IS_LOGIN, false);
    }

    // Cancels the alarm that triggers ServerCom
    public void ServerComStop(Context PassedContext)
    {
        AlarmManager alarmManager = (AlarmManager) PassedContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(PassedContext, ServerCom.class);
        // cancel only removes an alarm whose PendingIntent matches this one: target ServerCom and
        // request code 0.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(PassedContext, 0, intent, 0);
        alarmManager.cancel(pendingIntent);
    }
}
