/*
 * Follows notifications end to end for signed-in customer 1: the nav-bar badge, the notification
 * list, tapping a row and a pull-to-refresh whose request fails. Expected values are read from the
 * server's Store rather than written out, so the test follows whatever fixture data it holds. read
 * and productPrice are polling helpers used inside waitFor conditions, and PushTest also uses
 * productPrice.
 */
package com.android.shoppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.shoppy.helpers.adapters.NotificationsListAdapter;
import com.android.shoppy.helpers.gcm.NotificationMessage;
import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.fragment.NotificationsFragment;
import com.android.shoppy.view.fragment.ProductDetailFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;

import backend.Store;

public class NotificationTest extends AppTest {

	@Test
	public void badgeCountsUnreadAndARowOpensItsProduct() throws Exception {
		final MainView main = launchSignedIn("token-1");
		final Store store = server.store();
		int unread = 0;
		// Unread items are counted from the Store, so the expected badge text follows the fixture.
		for (Store.Notification n : store.notificationsOf("1")) {
			unread += n.IsReaded ? 0 : 1;
		}
		assertTrue(unread > 0);
		final TextView badge = (TextView) main.findViewById(R.id.navigationNotificationText);
		final String count = "" + unread;
		waitFor(() -> count.equals(badge.getText().toString()));

		badge.performClick();
		waitFor(() -> main.getActiveFragment() instanceof NotificationsFragment && main.getActiveFragment().getView() != null);
		ListView list = ((PullToRefreshListView) main.getActiveFragment().getView().findViewById(R.id.notificationsList))
				.getRefreshableView();
		List<NotificationMessage> rows = ((NotificationsListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
				.getAdapterData();
		assertEquals(unread, rows.size());

		// a like or comment row: read on the server, and its product opens
		int i = 0;
		// Scans for the first row of push type 2 or 3; with no such row it runs past the end and
		// throws.
		while (rows.get(i).getPushType() != 2 && rows.get(i).getPushType() != 3) {
			i++;
		}
		final NotificationMessage tapped = rows.get(i);
		// The position is shifted by the header views, which come before adapter rows in the
		// pull-to-refresh list.
		list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
		// The expected text is the integer part plus " TL", e.g. a price of 3200.0 gives "3200
		// TL".
		final String price = (int) store.product(Integer.parseInt(tapped.getProductId())).Price + " TL";
		waitFor(() -> read(store, tapped.getId()) && main.getActiveFragment() instanceof ProductDetailFragment
				&& price.equals(productPrice(main)));
		assertTrue(tapped.isReaded());

		// back on the list, a pull whose request fails ends its refresh indicator
		main.onBackPressed();
		waitFor(() -> main.getActiveFragment() instanceof NotificationsFragment && main.getActiveFragment().getView() != null);
		final PullToRefreshListView pull = (PullToRefreshListView) main.getActiveFragment().getView().findViewById(R.id.notificationsList);
		// With the server stopped, the next refresh request fails.
		server.stop();
		// The pull is only simulated once the list has been laid out with a height.
		waitFor(() -> pull.getHeight() > 0);
		pullDown(pull);
		// The refresh starts on the pull and must still end after the failed request.
		assertTrue(pull.isRefreshing());
		waitFor(() -> !pull.isRefreshing());
	}

	/**
	 * True only when customer 1 has a notification with this id that is marked read; false when it
	 * is unread or absent.
	 */
	private static boolean read(Store store, String id) {
		for (Store.Notification n : store.notificationsOf("1")) {
			if (id.equals("" + n.Id)) {
				return n.IsReaded;
			}
		}
		return false;
	}

	/** The price shown in the product detail's header row, or null before it is loaded. */
	static String productPrice(MainView main) {
		// Returns null until the fragment has a view and the list has its header, so waitFor can
		// keep polling without errors.
		if (main.getActiveFragment().getView() == null) {
			return null;
		}
		ListView detail = (ListView) main.getActiveFragment().getView().findViewById(R.id.productDetailList);
		if (detail.getAdapter() == null || detail.getHeaderViewsCount() == 0) {
			return null;
		}
		// Position 0 is the header row because header views precede the data rows.
		return text(detail.getAdapter().getView(0, null, detail), R.id.productPrize);
	}
}
