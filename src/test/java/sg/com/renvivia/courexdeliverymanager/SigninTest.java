/*
 * Drives the sign-in screen and the launcher from start to the home screen, against the stub
 * server that the shared test base provides as server. Each test opens a screen and taps its
 * buttons, then checks what the app shows in toasts, dialogs and started activities, what it asked
 * the server through server.requests, and what SessionManager and the alarm service hold
 * afterwards.
 */
package sg.com.renvivia.courexdeliverymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Start, version check, sign in, register, forget password and help (jobs 1-4). */
public class SigninTest extends AppTest {

	@Test
	public void launcherSendsSignedOutUserToSignin() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(ActivityMain.class.getName(), launch.getComponent().getClassName());
		launch(ActivityMain.class, launch);
		follow(ActivitySignin.class);
		// The launcher path has to ask the server for the version before it hands over to sign-in.
		assertTrue(server.requests.contains("getVersion.php"));
	}

	@Test
	public void versionCheckWarnsOfOldVersionAndConnectionError() {
		launch(ActivitySignin.class);
		assertNull(ShadowToast.getTextOfLatestToast());

		// The stub's getVersion.php answers isLatestVersion 1 only when the version the app sends
		// equals server.version, so changing it makes the app look out of date.
		server.version = "1.1";
		launch(ActivitySignin.class);
		assertEquals("Please update to the latest version asap", ShadowToast.getTextOfLatestToast());

		// Stopping closes both the proxy and the HTTPS server, so the version request fails and
		// the app shows its connection error dialog instead of a toast.
		server.stop();
		launch(ActivitySignin.class);
		assertTrue(dialogText().startsWith("Connection Error: "));
	}

	@Test
	public void emptyFieldOrWrongPasswordFailsToLogin() {
		ActivitySignin signin = launch(ActivitySignin.class);
		type(signin, R.id.et_Username, "alice");
		click(signin, R.id.btn_Login);
		assertEquals("Failed to login: Please ensure your username and password are correct.", dialogText());
		// With the password empty the app rejects the login itself and sends no request.
		assertFalse(server.requests.contains("authentication.php"));

		type(signin, R.id.et_Password, "wrong");
		click(signin, R.id.btn_Login);
		assertEquals("Failed to login: Please ensure your username and password are correct.", dialogText());
		// With both fields filled the app does ask authentication.php, and the stub answers
		// success 0 because no seeded user has this password.
		assertEquals("authentication.php", server.requests.get(server.requests.size() - 1));
		assertFalse(new SessionManager(app).isLoggedIn());
	}

	@Test
	public void rightPasswordStoresSessionSetsAlarmAndOpensHome() {
		ActivitySignin signin = launch(ActivitySignin.class);
		type(signin, R.id.et_Username, "alice");
		type(signin, R.id.et_Password, "alice123");
		click(signin, R.id.btn_Login);

		SessionManager session = new SessionManager(app);
		// These values come from the stub's authentication.php reply for the seeded user alice,
		// which returns deviceId and activated.
		assertTrue(session.isLoggedIn());
		assertEquals("alice", session.getName());
		assertEquals("D1001", session.getDeviceID());
		assertEquals(1, session.getActivated());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// After login the next scheduled alarm's pending intent must target ServerCom.
		assertEquals(ServerCom.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		assertEquals("Login success.", ShadowToast.getTextOfLatestToast());
		follow(ActivityMain.class);
	}

	@Test
	public void registerForgetPasswordAndHelp() {
		ActivitySignin signin = launch(ActivitySignin.class);
		click(signin, R.id.btn_Register);
		// Register and Forget Password open pages on the server's host rather than app screens.
		assertEquals("http://courier.example/dp.php", shadowOf(app).getNextStartedActivity().getDataString());
		click(signin, R.id.btn_ForgetPassword);
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://courier.example/forgetpasswd.php", browser.getDataString());
		click(signin, R.id.btn_Help);
		AlertDialog help = dialog();
		assertNotNull(help);
		assertEquals("How to get the activation code", shadowOf(help).getTitle());
	}
}
