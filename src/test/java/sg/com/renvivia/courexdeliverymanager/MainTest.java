/*
 * Checks ActivityMain's home screen against the session's activation flag and the connectivity
 * state, and checks its activation, logout, map and test buttons. activate clicks the activation
 * button, types the code into the dialog's EditText, presses the positive button, and returns the
 * newest dialog afterwards.
 */
package sg.com.renvivia.courexdeliverymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/** Home screen, activation, logout, map and test (jobs 5-8). */
public class MainTest extends AppTest {

	static boolean enabled(ActivityMain main, int id) {
		return main.findViewById(id).isEnabled();
	}

	static int visibility(ActivityMain main, int id) {
		return main.findViewById(id).getVisibility();
	}

	@Test
	public void homeScreenFollowsActivationAndConnectivity() {
		signedIn("D1001", 1);
		ActivityMain main = launch(ActivityMain.class);
		// An activated session shows the device ID in the greeting and hides both the activation
		// button and the offline notice.
		assertEquals("Welcome user-D1001(Device ID: D1001)", ((TextView) main.findViewById(R.id.tv_welcome)).getText().toString());
		assertEquals(View.GONE, visibility(main, R.id.btn_ActivateAccount));
		assertEquals(View.GONE, visibility(main, R.id.tv_ApplicationOffline));
		assertTrue(enabled(main, R.id.btn_MyOrder) && enabled(main, R.id.btn_ScanToUpdate) && enabled(main, R.id.btn_SyncOrder));

		// Offline, the buttons that reach the server are disabled, but scan and manual update stay
		// enabled.
		offline();
		main = launch(ActivityMain.class);
		assertEquals(View.VISIBLE, visibility(main, R.id.tv_ApplicationOffline));
		assertFalse(enabled(main, R.id.btn_MyOrder) || enabled(main, R.id.btn_NewBids) || enabled(main, R.id.btn_Logout));
		assertTrue(enabled(main, R.id.btn_ScanToUpdate) && enabled(main, R.id.btn_ManualUpdate));
	}

	@Test
	public void notActivatedHomeScreenOffersActivationOnly() {
		signedIn("D1002", 0);
		ActivityMain main = launch(ActivityMain.class);
		assertEquals("Welcome user-D1002", ((TextView) main.findViewById(R.id.tv_welcome)).getText().toString());
		assertEquals(View.VISIBLE, visibility(main, R.id.btn_ActivateAccount));
		assertTrue(enabled(main, R.id.btn_NewBids) && enabled(main, R.id.btn_Logout) && enabled(main, R.id.btn_ActivateAccount));
		// Unactivated, only new bids, logout and activation stay enabled; all order work is
		// locked.
		assertFalse(enabled(main, R.id.btn_ScanToUpdate) || enabled(main, R.id.btn_RetrieveOrder) || enabled(main, R.id.btn_ManualUpdate)
				|| enabled(main, R.id.btn_MyOrder) || enabled(main, R.id.btn_MyBids) || enabled(main, R.id.btn_SyncOrder));

		offline();
		main = launch(ActivityMain.class);
		assertEquals(View.VISIBLE, visibility(main, R.id.btn_ActivateAccount));
		// Offline, the activation button is still shown but cannot be pressed.
		assertFalse(enabled(main, R.id.btn_ActivateAccount));
	}

	AlertDialog activate(ActivityMain main, String code) {
		click(main, R.id.btn_ActivateAccount);
		AlertDialog activation = dialog();
		((EditText) shadowOf(activation).getView()).setText(code);
		press(activation, AlertDialog.BUTTON_POSITIVE);
		return dialog();
	}

	@Test
	public void deviceIdActivatesAccount() {
		signedIn("D1002", 0);
		ActivityMain main = launch(ActivityMain.class);
		// The code that activates the account is the device ID itself, typed exactly.
		activate(main, "D1002");
		assertEquals("Activation Result: Your account D1002 is activated.", dialogText());
		assertEquals(1, new SessionManager(app).getActivated());
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		main = follow(ActivityMain.class);
		assertEquals("Welcome user-D1002(Device ID: D1002)", ((TextView) main.findViewById(R.id.tv_welcome)).getText().toString());
	}

	@Test
	public void otherCodeIsRefusedWithoutRequest() {
		signedIn("D1002", 0);
		// A lower-case device ID is refused inside the app, before any request reaches
		// activate.php, and the session stays unactivated.
		activate(launch(ActivityMain.class), "d1002");
		assertEquals("Activation Result: Error: Wrong activation code.", dialogText());
		assertFalse(server.requests.contains("activate.php"));
		assertEquals(0, new SessionManager(app).getActivated());
	}

	@Test
	public void logoutClearsSessionOnServerSuccess() {
		signedIn("D1001", 1);
		ActivityMain main = launch(ActivityMain.class);
		click(main, R.id.btn_Logout);
		assertFalse(new SessionManager(app).isLoggedIn());
		follow(ActivitySignin.class);
	}

	@Test
	public void refusedLogoutOffersRetry() {
		// The server does not log out D9999, so the session stays and a retry dialog appears.
		signedIn("D9999", 1);
		ActivityMain main = launch(ActivityMain.class);
		click(main, R.id.btn_Logout);
		assertEquals("Failed to logout", shadowOf(dialog()).getTitle());
		assertTrue(new SessionManager(app).isLoggedIn());
	}

	@Test
	public void mapAndTestOpenMapQueries() {
		// The position is set before launch so that the GPSLocation that ActivityMap builds in
		// onCreate reads it.
		located(1.3, 103.8);
		signedIn("D1001", 1);
		ActivityMain main = launch(ActivityMain.class);
		click(main, R.id.btn_Map);
		ActivityMap map = follow(ActivityMap.class);
		// "geo:" plus latitude, a comma and longitude gives geo:1.3,103.8, which is started before
		// the activity finishes itself.
		assertEquals("geo:1.3,103.8", shadowOf(map).getNextStartedActivity().getDataString());
		assertTrue(map.isFinishing());

		click(main, R.id.btn_Test);
		Intent test = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, test.getAction());
		// The Test button searches a fixed postal code and starts nothing more.
		assertEquals("geo:0,0?q=Singapore+123456", test.getDataString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
