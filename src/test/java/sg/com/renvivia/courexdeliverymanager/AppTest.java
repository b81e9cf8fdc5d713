/*
 * Base for the Robolectric tests. Before each test it creates a StubServer with port 0, reads back
 * the port the server reports, and points the JVM's HTTPS proxy properties at it, so the app's
 * HTTPS requests reach that server; after each test it stops the server. The helpers act the way a
 * user or Android would, then run the main looper's queued work before the next assertion. The
 * last three helpers set the shadow connectivity and location services.
 */
package sg.com.renvivia.courexdeliverymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import sg.com.renvivia.courexdeliverymanager.server.StubServer;

/**
 * Runs the app against the stand-in server, which a proxy setting puts in BASEURL's place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	StubServer server;
	Application app;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(0);
		// Only the https proxy properties are set, so only HTTPS requests are sent to the local
		// server.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(server.port()));
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Signs in as the server's seed user with this device, as ActivitySignin.Login stores it. */
	void signedIn(String deviceId, int activated) {
		new SessionManager(app).createLoginSession("user-" + deviceId, deviceId, activated);
	}

	<T extends Activity> T launch(Class<T> activity, Intent intent) {
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		// Idling after setup runs the work the activity posted while starting, before the caller
		// makes any assertion.
		idle();
		return started;
	}

	<T extends Activity> T launch(Class<T> activity) {
		return launch(activity, new Intent(app, activity));
	}

	/** The app's own activity started last, asserted to be of this class; the earlier ones are dropped. */
	Intent started(Class<?> activity) {
		Intent intent = null;
		// Empties the queue of started activities, so a later call sees only new starts. It keeps
		// the first intent handed back that names a component and skips implicit ones, such as
		// ACTION_VIEW or ACTION_CALL intents.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) if (intent == null && next.getComponent() != null) intent = next;
		assertNotNull("no activity started", intent);
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the activity that the app started, as Android would. */
	<T extends Activity> T follow(Class<T> activity) {
		return launch(activity, started(activity));
	}

	static void idle() {
		// Runs the tasks queued on the main looper; the action helpers call this so the app's
		// follow-up work is done before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogText() {
		// Joins title and message as "Title: Message", the form the tests compare.
		return shadowOf(dialog()).getTitle() + ": " + shadowOf(dialog()).getMessage();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The scanner app answers the scan that this button asks for with the content given. */
	void scan(Activity activity, int button, String content) throws Exception {
		// Registers the scanner's capture activity and its SCAN filter with the shadow package
		// manager, so the package manager can resolve the scan intent.
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(scanner);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(scanner, filter);
		click(activity, button);
		// Takes the request the button started for a result and answers it with RESULT_OK, the
		// same request code and a SCAN_RESULT extra.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
		shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", content));
		idle();
	}

	void offline() {
		// A null active network makes ConnectionDetector report offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	void located(double latitude, double longitude) {
		// The position is given to the GPS provider, the one GPSLocation asks first.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	void gps(boolean on) {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}
}
