/*
 * Covers the delivery update flow, from the signature pad through ActivityUpdateOrder to the stub
 * server, the local Sync store that DatabaseHandler keeps, and ActivitySyncOrder, which later
 * resends what was stored. An update either reaches the stub, which records it in server.updates
 * and changes the order's Activity, or it is kept as a Sync row. Tests pick the signed-in device
 * and the connectivity before they record an update, because the stub accepts an update only for
 * an order assigned to that device.
 */
package sg.com.renvivia.courexdeliverymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Signature, record update, sync of stored updates and the local store (jobs 14-16, 22). */
public class UpdateTest extends AppTest {

	/**
	 * Sends a down, a move and an up event, (10,10) to (60,40) to (90,50) over 20 ms, so the pad
	 * holds a drawn line. A single tap might not count as a signature.
	 */
	static void stroke(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 90, 50, 0));
	}

	@Test
	public void signatureIsRequiredThenHandedOnAsPng() {
		ActivitySignature signature = launch(ActivitySignature.class,
				new Intent(app, ActivitySignature.class).putExtra("Status", "Delivered").putExtra("TrackNo", "TN1001"));
		View pad = ((LinearLayout) signature.findViewById(R.id.LinearLayoutSignature)).getChildAt(0);
		click(signature, R.id.btn_Save);
		assertEquals("Error: Signature is required.", dialogText());

		stroke(pad);
		click(signature, R.id.btn_Clear);
		assertTrue(((ViewSignature) pad).getIsEmpty());

		stroke(pad);
		click(signature, R.id.btn_Save);
		// A drawn signature is passed on with the status and tracking number that the screen was
		// opened with.
		Intent update = started(ActivityUpdateOrder.class);
		assertEquals("Delivered", update.getStringExtra("Status"));
		assertEquals("TN1001", update.getStringExtra("TrackNo"));
		assertFalse(update.getStringExtra("Signature").isEmpty());
	}

	/**
	 * Opens the update screen for order TN1001 with a fixed non-empty signature and types the
	 * receiver name. An empty name leaves the field blank so that validation can be tested.
	 */
	ActivityUpdateOrder update(String status, String receivedBy) {
		ActivityUpdateOrder update = launch(ActivityUpdateOrder.class, new Intent(app, ActivityUpdateOrder.class)
				.putExtra("TrackNo", "TN1001").putExtra("Status", status).putExtra("Signature", "c2lnbg=="));
		type(update, R.id.et_ReceivedBy, receivedBy);
		return update;
	}

	@Test
	public void receiverNameIsRequiredWhereStatusNeedsIt() {
		signedIn("D1001", 1);
		ActivityUpdateOrder update = update("Picked Up", "");
		// For the status Picked Up the receiver label reads Send By instead of Received By.
		assertEquals("Send By: ", ((TextView) update.findViewById(R.id.tv_ReceivedBy)).getText().toString());
		click(update, R.id.btn_RecordUpdate);
		assertEquals("Record Update Failed: \"Send By\" need to be filled.", dialogText());

		click(update("Delivered", ""), R.id.btn_RecordUpdate);
		assertEquals("Record Update Failed: \"Received By\" need to be filled.", dialogText());
		// An update that fails validation is neither sent nor stored.
		assertEquals(0, new DatabaseHandler(app).getSyncCount());

		update = update("Undelivered - Moved", "");
		// This status hides the receiver row, so an empty name passes. The update reaches the stub
		// as entry 0, because the two attempts before it were never sent.
		assertEquals(View.GONE, update.findViewById(R.id.layout_ReceivedBy).getVisibility());
		click(update, R.id.btn_RecordUpdate);
		assertEquals("Undelivered - Moved", server.updates.get(0).optString("Status"));
	}

	@Test
	public void onlineUpdateReachesServerAndLeavesNothingStored() throws Exception {
		signedIn("D1001", 1);
		// The stub records a position as GPSLat,GPSLong, so the expected 1.35,103.9 means 1.35 is
		// the latitude.
		located(1.35, 103.9);
		ActivityUpdateOrder update = update("Delivered", "Lim Mei Ling");
		assertEquals("Order No.: TN1001", ((TextView) update.findViewById(R.id.tv_OrderNo)).getText().toString());
		click(update, R.id.btn_RecordUpdate);

		JSONObject recorded = server.updates.get(0);
		assertEquals("Lim Mei Ling", recorded.getString("Recipient"));
		assertEquals("0", recorded.getString("Offline"));
		assertEquals("1.35,103.9", recorded.getString("Position"));
		assertTrue(recorded.getBoolean("Signed"));
		assertEquals(0, new DatabaseHandler(app).getSyncCount());
		started(ActivityMain.class);

		ActivityListOrder list = launch(ActivityListOrder.class);
		// The list shows Delivered because the stub's orderupdater.php wrote the Status into the
		// order's Activity, which getlistorder.php returns.
		assertEquals("TN1001 - Delivered", ((TextView) ((LinearLayout) list.findViewById(R.id.LinearLayoutListOrder)).getChildAt(0)).getText().toString());
	}

	@Test
	public void refusedOrOfflineUpdateIsKeptForLater() {
		// The stub refuses D1002's update because TN1001 is not assigned to that device, and its
		// msg is shown after the app's prefix. The update is still stored.
		signedIn("D1002", 0);
		click(update("Delivered", "Lim"), R.id.btn_RecordUpdate);
		assertEquals("Order Saved but Failed to Sync Order: Error: Order TN1001 is not found in your orders.", dialogText());

		signedIn("D1001", 1);
		// Offline, no request goes out, and the update is stored after the refused one, so the
		// store holds both in the order they were added.
		offline();
		click(update("Delivered", "Lim"), R.id.btn_RecordUpdate);
		assertEquals("Order Saved but Failed to Sync Order: No internet connection detected, please sync your order later.", dialogText());
		assertTrue(server.updates.isEmpty());
		List<Sync> stored = new DatabaseHandler(app).getAllSyncs();
		assertEquals(2, stored.size());
		assertEquals("D1002", stored.get(0).getDeviceID());
		assertEquals("D1001", stored.get(1).getDeviceID());
	}

	@Test
	public void syncSendsStoredUpdatesAndKeepsRefusedOnes() throws Exception {
		signedIn("D1001", 1);
		DatabaseHandler db = new DatabaseHandler(app);
		// The Sync arguments are device, order, status, receiver, signature, longitude and
		// latitude, as the getters at 243-244 show.
		db.addSync(new Sync("D1001", "TN1002", "Delivered", "Ravi", "c2ln", 103.8, 1.3));
		db.addSync(new Sync("D1001", "TN2001", "Returned to Sender", "Goh", "", 103.8, 1.3));

		click(launch(ActivityMain.class), R.id.btn_SyncOrder);
		ActivitySyncOrder sync = follow(ActivitySyncOrder.class);
		assertEquals("No. of orders to be synced: 2", ((TextView) sync.findViewById(R.id.tv_NoOfOrder)).getText().toString());
		assertEquals("TN1002 - Delivered\nTN2001 - Returned to Sender\n", ((TextView) sync.findViewById(R.id.tv_SyncDetails)).getText().toString());
		assertTrue(sync.findViewById(R.id.btn_SyncOrders).isEnabled());

		click(sync, R.id.btn_SyncOrders);
		// TN1002 is accepted, while TN2001 gets the stub's not-found msg, so the result lists it
		// under the errors.
		assertEquals("Sync Result: The following order successful synced\nTN1002 synced.\n\n"
				+ "Error to Sync the following orders\nTN2001 failed to sync: Order TN2001 is not found in your orders.", dialogText().trim());
		assertEquals(1, server.updates.size());
		assertEquals("1", server.updates.get(0).getString("Offline"));
		List<Sync> left = db.getAllSyncs();
		assertEquals(1, left.size());
		// Only the refused row stays in the store, to be retried later.
		assertEquals("TN2001", left.get(0).getOrderNo());
	}

	@Test
	public void emptyStoreHasNothingToSync() {
		ActivitySyncOrder sync = launch(ActivitySyncOrder.class);
		assertEquals("No orders to be synced.", ((TextView) sync.findViewById(R.id.tv_SyncDetails)).getText().toString());
		// With nothing stored the screen says so and disables the sync button.
		assertFalse(sync.findViewById(R.id.btn_SyncOrders).isEnabled());
	}

	@Test
	public void localStoreAddsGetsCountsDeletesAndDrops() {
		DatabaseHandler db = new DatabaseHandler(app);
		// addSync returns the row id that getSync and getSyncID use.
		int first = db.addSync(new Sync("D1001", "TN1001", "Delivered", "Lim", "c2ln", 103.85, 1.29));
		int second = db.addSync(new Sync("D1001", "TN1002", "Picked Up", "Ong", "", 0, 0));
		Sync got = db.getSync(first);
		assertEquals("TN1001", got.getOrderNo());
		assertEquals("Lim", got.getReceivedBy());
		assertEquals("c2ln", got.getSignature());
		assertEquals(103.85, got.getGPSLongitude(), 0);
		assertEquals(1.29, got.getGPSLatitude(), 0);
		// The update time is filled in when the row is added, since the Sync constructor here
		// takes none.
		assertFalse(got.getUpdateTime().isEmpty());
		assertEquals(2, db.getSyncCount());

		db.deleteSync(got);
		assertEquals(1, db.getSyncCount());
		// The remaining row keeps the id it got when it was added.
		assertEquals(second, db.getAllSyncs().get(0).getSyncID());
		db.drop();
		assertEquals(0, db.getSyncCount());
	}
}
