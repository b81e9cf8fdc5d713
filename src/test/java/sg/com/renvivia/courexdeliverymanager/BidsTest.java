/*
 * Drives the bid screens against the server's bundle data. ActivityNewBids lists the open bundles
 * and loads more each time the list reaches its end. A tapped row opens the bundle's info dialog,
 * whose positive button leads to a bid confirmation. ActivityMyBids lists this device's bids and
 * offers a cancel path. The helpers read the adapter's rows, tap a row through the ListView, and
 * fire the list's scroll listener.
 */
package sg.com.renvivia.courexdeliverymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** New bids with paging, bundle info, bid; my bids and cancel (jobs 17-18). */
public class BidsTest extends AppTest {

	static List<String> rows(ListActivity list) {
		List<String> rows = new ArrayList<>();
		// Uses each item's toString, so rows compare as display text, e.g. "B01\n3 parcels, Jurong
		// West".
		for (int i = 0; i < list.getListAdapter().getCount(); i++) rows.add(list.getListAdapter().getItem(i).toString());
		return rows;
	}

	/** Taps a row, as the user would, and returns the bundle info dialog. */
	static AlertDialog tap(ListActivity list, int position) {
		ListView rows = list.getListView();
		// Passes a real row view from the adapter, with the position also given as the id.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		idle();
		return dialog();
	}

	/** The list has come to its last row, as a scroll to the end brings it. */
	static void scrollToEnd(ListActivity list) {
		ListView rows = list.getListView();
		// Reports the first visible row as 0 and every row as visible, which is what the listener
		// sees when the last row is on screen.
		shadowOf(rows).getOnScrollListener().onScroll(rows, 0, rows.getCount(), rows.getCount());
		idle();
	}

	@Test
	public void newBidsLoadPageByPageUntilTheEnd() {
		signedIn("D1001", 1);
		click(launch(ActivityMain.class), R.id.btn_NewBids);
		ActivityNewBids bids = follow(ActivityNewBids.class);
		assertEquals(List.of("B01\n3 parcels, Jurong West", "B02\nOpen", "B03\n5 parcels, Tampines"), rows(bids).subList(0, 3));

		// Scrolls again until a scroll adds no rows; for the seven bundles this makes three list
		// requests in all, the last one ending the list.
		for (int shown = 0; shown < rows(bids).size(); ) {
			shown = rows(bids).size();
			scrollToEnd(bids);
		}
		assertEquals(7, rows(bids).size());
		assertEquals("B07\n6 parcels, Sentosa", rows(bids).get(6));
		assertEquals("List is fully loaded.", ShadowToast.getTextOfLatestToast());
		assertEquals(3, server.requests.stream().filter("getlistbundle.php"::equals).count());
	}

	@Test
	public void bidIsPlacedOnceAndOnlyWhenActivated() {
		// An unactivated device gets an activation request dialog instead of a bid.
		signedIn("D1002", 0);
		AlertDialog info = tap(launch(ActivityNewBids.class), 0);
		assertEquals("Bundle B01 Info", shadowOf(info).getTitle());
		assertTrue(shadowOf(info).getMessage().toString().startsWith("Bundle B01: 3 parcels, Jurong West"));
		press(info, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Activation Requested", shadowOf(dialog()).getTitle());

		signedIn("D1001", 1);
		ActivityNewBids bids = launch(ActivityNewBids.class);
		// Bids twice on B01: the first bid is placed, the second reports the earlier bid, and the
		// bid count stays at 1.
		for (String msg : List.of("Your bid on bundle B01 is placed.", "You have already bid on bundle B01.")) {
			press(tap(bids, 0), AlertDialog.BUTTON_POSITIVE);
			assertEquals("Bidding Confirmation", shadowOf(dialog()).getTitle());
			press(dialog(), AlertDialog.BUTTON_POSITIVE);
			assertEquals("Bid Message: " + msg, dialogText());
		}
		assertTrue(shadowOf(tap(bids, 0)).getMessage().toString().endsWith("Bids so far: 1"));
	}

	@Test
	public void noOpenBundlesGivesMessage() {
		signedIn("D1001", 1);
		server.bundles.clear();
		ActivityNewBids bids = launch(ActivityNewBids.class);
		assertEquals("Message: No new bids available, please check back later.", dialogText());
		assertTrue(rows(bids).isEmpty());
	}

	@Test
	public void myBidsListsBidsAndCancelsOne() {
		signedIn("D1001", 1);
		// Places the bid directly through BidBundle's background step, so the bid is on the server
		// before the screen loads.
		new BidBundle().doInBackground("D1001", "B03", "Bid");
		click(launch(ActivityMain.class), R.id.btn_MyBids);
		ActivityMyBids mine = follow(ActivityMyBids.class);
		assertEquals(List.of("[Bidded] B03"), rows(mine));

		AlertDialog info = tap(mine, 0);
		assertEquals("Bundle B03 Info", shadowOf(info).getTitle());
		press(info, AlertDialog.BUTTON_POSITIVE);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Cancel Bid Message: Your bid on bundle B03 is cancelled.", dialogText());

		// Acknowledging the result reopens my bids, which is now empty and shows its no-bids
		// message.
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(rows(follow(ActivityMyBids.class)).isEmpty());
		assertEquals("Message: Please note only bids can be cancelled will be listed here, currently you don't have bids can be cancelled.", dialogText());
	}
}
