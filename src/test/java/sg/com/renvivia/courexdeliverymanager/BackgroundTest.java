/*
 * Covers the background paths. One is the alarm scheduled at sign-in, which reports the position
 * and expires old sessions. The others are the GPS-required dialog and the GCM registration and
 * message intents handled by GCMIntentService. login goes through the real sign-in screen so that
 * the session and the alarm are both created, unlike signedIn. push hands an intent straight to
 * the service and then idles the looper.
 */
package sg.com.renvivia.courexdeliverymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

/** ServerCom's position reports and session upkeep, the GPS check, push messages (jobs 19-21). */
public class BackgroundTest extends AppTest {

	AlarmManager alarms() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	void login(String uid, String pwd) {
		ActivitySignin signin = launch(ActivitySignin.class);
		type(signin, R.id.et_Username, uid);
		type(signin, R.id.et_Password, pwd);
		click(signin, R.id.btn_Login);
	}

	/** The alarm that sign-in set goes off. */
	void fireAlarm() throws Exception {
		// Peeking leaves the alarm scheduled, so one test can fire it several times.
		shadowOf(alarms()).peekNextScheduledAlarm().operation.send();
		idle();
	}

	@Test
	public void alarmReportsPositionWhenOnlineWithGps() throws Exception {
		login("alice", "alice123");
		located(1.3521, 103.8198);
		// held opens once the helper thread owns the server's monitor. checked lets that thread
		// release it, or the thread gives up on its own after 10 seconds.
		CountDownLatch held = new CountDownLatch(1), checked = new CountDownLatch(1);
		new Thread(() -> {
			synchronized (server) { // the server answers nothing until the receiver is checked
				held.countDown();
				try {
					checked.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		held.await();
		fireAlarm();
		// Read while the server is still blocked: a report already stored here would mean that the
		// alarm handling waited for the request instead of returning.
		boolean receiverWaited = !server.positions.isEmpty();
		checked.countDown();
		assertFalse("the receiver waited for the slow server", receiverWaited);
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so waiting on this empty task
		// also waits for every task queued before it, the report among them if it was queued
		// there.
		FutureTask<Void> uploaded = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(uploaded);
		uploaded.get();
		// Reports are keyed by device ID and stored as "latitude,longitude", matching the located
		// call above.
		assertEquals("1.3521,103.8198", server.positions.get("D1001"));

		server.positions.clear();
		// Two cases in which no report may be sent: GPS off, then offline with GPS back on;
		// neither may sign the user out.
		gps(false);
		fireAlarm();
		offline();
		gps(true);
		fireAlarm();
		assertTrue(server.positions.isEmpty());
		assertTrue(new SessionManager(app).isLoggedIn());
	}

	@Test
	public void sessionOlderThanADayTimesOut() throws Exception {
		login("alice", "alice123");
		offline();
		// Moves the stored creation time, in seconds, 25 hours back, that is now minus 90000, an
		// hour past one day. The preference file name must be the one SessionManager writes.
		app.getSharedPreferences("AndroidHivePref", 0).edit()
				.putInt(SessionManager.KEY_CREATETIME, (int) (System.currentTimeMillis() / 1000L) - 25 * 60 * 60).commit();
		fireAlarm();
		assertFalse(new SessionManager(app).isLoggedIn());
		// A timeout also cancels the alarm, and the sign-in screen that the app starts shows the
		// timeout dialog.
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
		follow(ActivitySignin.class);
		assertTrue(dialogText().startsWith("Session Timeout: "));
	}

	@Test
	public void gpsOffShowsAlertWithSettingsAndLogsOut() {
		signedIn("D1001", 1);
		gps(false);
		launch(ActivityMain.class);
		AlertDialog alert = dialog();
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("GPS is required"));
		press(alert, AlertDialog.BUTTON_POSITIVE);
		// The positive button opens the system location settings and keeps the session. The
		// negative button, tried next on the sync screen, logs out and returns to sign-in.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(new SessionManager(app).isLoggedIn());

		launch(ActivitySyncOrder.class);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(new SessionManager(app).isLoggedIn());
		started(ActivitySignin.class);
	}

	void push(String action, String... extras) {
		Intent intent = new Intent(action);
		// Extras are read as key, value pairs, so they must come in an even count.
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		// handleIntent runs the service's handling synchronously on the test thread; idle then
		// runs whatever it posted.
		Robolectric.buildIntentService(GCMIntentService.class, intent).handleIntent();
		idle();
	}

	@Test
	public void registrationReachesServerAndLaterSigninUsesIt() {
		signedIn("D1001", 1);
		push("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "REG-1");
		assertEquals("REG-1", server.regIds.get("D1001"));

		// After logout, with the server's record cleared, a fresh sign-in sends the stored
		// registration ID again, so that ID must survive logout.
		new SessionManager(app).logoutUser();
		server.regIds.clear();
		login("alice", "alice123");
		assertEquals("REG-1", server.regIds.get("D1001"));
		assertTrue(new SessionManager(app).isLoggedIn());
	}

	Notification notification() {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Returns only the first posted notification, or null when there is none.
		return all.isEmpty() ? null : all.get(0);
	}

	@Test
	public void messagesPostNotificationsOpeningTheirScreens() {
		// An unknown message type posts nothing. NewBids and WinBids each post a notification
		// whose tap opens the bids list or the orders list.
		push("com.google.android.c2dm.intent.RECEIVE", "type", "Other", "msg", "Hello");
		assertNull(notification());

		push("com.google.android.c2dm.intent.RECEIVE", "type", "NewBids", "msg", "New bundles to bid on");
		assertEquals("New bundles to bid on", shadowOf(notification()).getContentText());
		assertEquals(ActivityNewBids.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
		push("com.google.android.c2dm.intent.RECEIVE", "type", "WinBids", "msg", "You won B01");
		assertEquals(ActivityListOrder.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void logoutMessageSignsOutAndStopsAlarm() {
		login("alice", "alice123");
		push("com.google.android.c2dm.intent.RECEIVE", "type", "Logout", "msg", "Signed in elsewhere");
		assertFalse(new SessionManager(app).isLoggedIn());
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
		assertEquals(ActivitySignin.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void deletedMessagesAndErrorsReachSigninReceiver() {
		login("bob", "bob123");
		push("com.google.android.c2dm.intent.RECEIVE", "message_type", "deleted_messages", "total_deleted", "3");
		push("com.google.android.c2dm.intent.REGISTRATION", "error", "ACCOUNT_MISSING");
		push("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// The last three broadcasts are, in order, the deleted-messages notice and the two
		// registration errors. The first is read by CommonUtilities.EXTRA_MESSAGE and the other
		// two by the key "message".
		Intent deleted = broadcasts.get(broadcasts.size() - 3);
		assertEquals(app.getString(R.string.gcm_deleted, 3), deleted.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
		assertEquals(app.getString(R.string.gcm_error, "ACCOUNT_MISSING"), broadcasts.get(broadcasts.size() - 2).getStringExtra("message"));
		assertEquals(app.getString(R.string.gcm_recoverable_error, "SERVICE_NOT_AVAILABLE"), broadcasts.get(broadcasts.size() - 1).getStringExtra("message"));
		// A receiver registered during sign-in must match the notice, and none of these intents
		// may post a notification.
		assertTrue(shadowOf(app).hasReceiverForIntent(deleted));
		assertNull(notification());
	}
}
