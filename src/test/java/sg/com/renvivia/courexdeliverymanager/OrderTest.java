/*
 * Covers the order flow. ActivityListOrder shows the orders as buttons. ActivityOrder shows the
 * details, with call, map and update buttons. Tracking numbers can be typed or scanned.
 * ActivityStatusList sends each status either to the signature screen or to the update screen, and
 * first checks the cash-on-delivery amount when a COD value is passed. texts and button read the
 * TextView children of a layout, and pick clicks a status row by its text.
 */
package sg.com.renvivia.courexdeliverymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** My orders, retrieve order, order details, manual and scan update, status list (jobs 9-13). */
public class OrderTest extends AppTest {

	static List<String> texts(ViewGroup layout) {
		List<String> texts = new ArrayList<>();
		// Casts every child to TextView, which also covers Buttons, so rows and section labels are
		// read alike.
		for (int i = 0; i < layout.getChildCount(); i++) texts.add(((TextView) layout.getChildAt(i)).getText().toString());
		return texts;
	}

	static Button button(ViewGroup layout, String text) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (((TextView) layout.getChildAt(i)).getText().toString().equals(text)) return (Button) layout.getChildAt(i);
		}
		// The failure message lists the layout's texts, so a renamed label is easy to spot.
		throw new AssertionError("no button " + text + " in " + texts(layout));
	}

	@Test
	public void myOrdersListsThisDevicesOrdersAndOpensOne() {
		signedIn("D1001", 1);
		click(launch(ActivityMain.class), R.id.btn_MyOrder);
		// Built with a controller rather than launch, so the test can later pause, stop and
		// destroy this exact activity.
		ActivityController<ActivityListOrder> list = Robolectric.buildActivity(ActivityListOrder.class, started(ActivityListOrder.class)).setup();
		LinearLayout layout = (LinearLayout) list.get().findViewById(R.id.LinearLayoutListOrder);
		assertEquals(List.of("TN1001 - In Transit", "TN1002 - Picked Up"), texts(layout));
		button(layout, "TN1002 - Picked Up").performClick();
		assertEquals("TN1002", started(ActivityOrder.class).getStringExtra("TrackNo"));
		// Opening an order shows a loading dialog, which must close when the list is destroyed.
		AlertDialog loading = dialog();
		assertTrue(loading.isShowing());
		// ActivityOrder's Back starts a new list, and this one goes away
		list.pause().stop().destroy();
		assertFalse(loading.isShowing());
	}

	@Test
	public void deviceWithoutOrdersSeesServerMessage() {
		signedIn("D1003", 1);
		// D1003 has no orders, so the server's message is the only row.
		ActivityListOrder list = launch(ActivityListOrder.class);
		assertEquals(List.of("No orders are assigned to you."), texts((LinearLayout) list.findViewById(R.id.LinearLayoutListOrder)));
	}

	@Test
	public void retrieveOrderTypedOrScanned() throws Exception {
		signedIn("D1001", 1);
		click(launch(ActivityMain.class), R.id.btn_RetrieveOrder);
		ActivityRetrieveOrder retrieve = follow(ActivityRetrieveOrder.class);
		type(retrieve, R.id.et_OrderNo, "TN1001");
		click(retrieve, R.id.btn_GetOrder);
		assertEquals("TN1001", started(ActivityOrder.class).getStringExtra("TrackNo"));

		scan(retrieve, R.id.btn_ScanOrder, "TN1002");
		assertEquals("TN1002", started(ActivityOrder.class).getStringExtra("TrackNo"));

		// A RESULT_OK reply without a SCAN_RESULT extra gets a toast instead of opening an order.
		retrieve.onActivityResult(1, Activity.RESULT_OK, new Intent());
		assertEquals("No scan data received!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderDetailsShowSectionsAndHandOnCod() {
		signedIn("D1001", 1);
		ActivityOrder order = launch(ActivityOrder.class, new Intent(app, ActivityOrder.class).putExtra("TrackNo", "TN1001"));
		LinearLayout layout = (LinearLayout) order.findViewById(R.id.LinearLayoutOrder);
		List<String> texts = texts(layout);
		assertEquals("Delivery Information", texts.get(0));
		// Section headers begin with a newline, and the label spacing differs ("Contact:" against
		// "Payout :"), so these strings must match exactly.
		assertTrue(texts.containsAll(List.of("Payout : 12.00", "Item Description : Books", "\nShip From", "Name : Tan Ah Kow",
				"Contact: 61234567", "Click To Call Sender", "\nShip To", "Postal Code : 460020", "Instruction: Call before delivery")));

		button(layout, "Click To Call Sender").performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		// The call button places the call to the sender's contact at once, with ACTION_CALL and a
		// tel: URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:61234567", call.getDataString());
		button(layout, "View Sender Location").performClick();
		// The address lines are joined with "+", e.g. "1 Orchard Road" and "Orchard Tower" give
		// geo:0,0?q=1 Orchard Road+Orchard Tower.
		assertEquals("geo:0,0?q=1 Orchard Road+Orchard Tower", shadowOf(app).getNextStartedActivity().getDataString());
		button(layout, "View Recipient Location").performClick();
		assertEquals("geo:0,0?q=20 Bedok North+Bedok Court", shadowOf(app).getNextStartedActivity().getDataString());

		button(layout, "Update Order").performClick();
		Intent update = started(ActivityStatusList.class);
		assertEquals("TN1001", update.getStringExtra("TrackNo"));
		// A COD order passes its amount to the status list as a double extra, 25.5 here.
		assertEquals(25.5, update.getDoubleExtra("COD", 0), 0);
	}

	@Test
	public void orderWithoutCodOrAddressSearchesPostalCode() {
		signedIn("D1001", 1);
		ActivityOrder order = launch(ActivityOrder.class, new Intent(app, ActivityOrder.class).putExtra("TrackNo", "TN1002"));
		LinearLayout layout = (LinearLayout) order.findViewById(R.id.LinearLayoutOrder);
		button(layout, "View Sender Location").performClick();
		// Without an address the search is "Singapore+" followed by the postal code, and no COD
		// extra is sent.
		assertEquals("geo:0,0?q=Singapore+189702", shadowOf(app).getNextStartedActivity().getDataString());
		button(layout, "Update Order").performClick();
		assertFalse(started(ActivityStatusList.class).hasExtra("COD"));
	}

	@Test
	public void unknownOrderShowsServerMessage() {
		signedIn("D1001", 1);
		launch(ActivityOrder.class, new Intent(app, ActivityOrder.class).putExtra("TrackNo", "TN2001"));
		assertEquals("Error: Order TN2001 is not found in your orders.", dialogText());
	}

	@Test
	public void manualAndScanUpdateOpenStatusList() throws Exception {
		signedIn("D1001", 1);
		ActivityMain main = launch(ActivityMain.class);
		click(main, R.id.btn_ManualUpdate);
		// Manual update opens the status list for a typed or scanned number; the home screen's
		// scan button does the same without the manual screen.
		ActivityManualUpdate manual = follow(ActivityManualUpdate.class);
		type(manual, R.id.et_OrderNo, "TN1001");
		click(manual, R.id.btn_CallOrder);
		assertEquals("TN1001", started(ActivityStatusList.class).getStringExtra("TrackNo"));
		scan(manual, R.id.btn_ScanOrder, "TN1002");
		assertEquals("TN1002", started(ActivityStatusList.class).getStringExtra("TrackNo"));

		scan(main, R.id.btn_ScanToUpdate, "TN1001");
		assertEquals("TN1001", started(ActivityStatusList.class).getStringExtra("TrackNo"));
	}

	static void pick(ActivityStatusList list, String status) {
		ListView rows = list.getListView();
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row is a TextView from the adapter, matched on its full text; the index is
			// passed as both position and id.
			View row = rows.getAdapter().getView(i, null, rows);
			if (((TextView) row).getText().toString().equals(status)) {
				rows.performItemClick(row, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no status " + status);
	}

	ActivityStatusList statusList(Double cod) {
		Intent intent = new Intent(app, ActivityStatusList.class).putExtra("TrackNo", "TN1001");
		// COD is added only when given, so statusList(null) takes the path without the amount
		// check.
		if (cod != null) intent.putExtra("COD", cod);
		return launch(ActivityStatusList.class, intent);
	}

	@Test
	public void deliveredWithCodAsksTheAmountFirst() {
		ActivityStatusList list = statusList(25.5);
		pick(list, "Delivered");
		AlertDialog cod = dialog();
		assertEquals("Cash On Delivery", shadowOf(cod).getTitle());
		EditText amount = (EditText) shadowOf(cod).getView();

		// An empty amount shows an error while the COD dialog stays open for another try.
		press(cod, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Error: Please enter the amount you collected.", dialogText());
		assertTrue(cod.isShowing());

		// 20 is not the 25.50 due, so a Result dialog comes first, and its positive button still
		// leads to the signature screen.
		amount.setText("20");
		press(cod, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Result", shadowOf(dialog()).getTitle());
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Delivered", started(ActivitySignature.class).getStringExtra("Status"));

		// 25.50 equals the COD of 25.5 as a number, so the positive button opens the signature
		// screen directly.
		amount.setText("25.50");
		press(cod, AlertDialog.BUTTON_POSITIVE);
		Intent signature = started(ActivitySignature.class);
		assertEquals("TN1001", signature.getStringExtra("TrackNo"));
	}

	@Test
	public void statusesRouteToSignatureOrUpdate() {
		ActivityStatusList list = statusList(null);
		// Delivered, Picked Up and Returned to Sender each open the signature screen with the
		// status and the tracking number; an Undelivered status goes to ActivityUpdateOrder
		// instead.
		for (String status : List.of("Delivered", "Picked Up", "Returned to Sender")) {
			pick(list, status);
			Intent signature = started(ActivitySignature.class);
			assertEquals(status, signature.getStringExtra("Status"));
			assertEquals("TN1001", signature.getStringExtra("TrackNo"));
		}
		pick(list, "Undelivered - No One Home");
		assertEquals("Undelivered - No One Home", started(ActivityUpdateOrder.class).getStringExtra("Status"));
	}
}
