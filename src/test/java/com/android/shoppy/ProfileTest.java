/*
 * Walks customer 1's own profile: the likes and my-products pages, one of those products, and the
 * messages page with its edit mode, delete confirmation and read marking. ProfilePagerAdapter
 * holds the pages as fragments that appear on demand, so the test polls until a page exists, has a
 * view and holds data. A first visit is cut short while its AsyncTasks wait in a
 * PausedExecutorService, and the likes removed for it are put back in the Store before the real
 * visit.
 */
package com.android.shoppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.shoppy.helpers.adapters.ProfilePagerAdapter;
import com.android.shoppy.service.call.Product;
import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.fragment.MessageFragment;
import com.android.shoppy.view.fragment.ProductDetailFragment;
import com.android.shoppy.view.fragment.ProfileFragment;
import com.android.shoppy.view.fragment.ProfilePagerFragment;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J10 my profile: likes, my products and messages pages. */
public class ProfileTest extends AppTest {

	/**
	 * Product ids of a page's grid in adapter order, so both content and order can be asserted.
	 */
	private static List<Integer> ids(ProfilePagerFragment page) {
		List<Integer> ids = new ArrayList<>();
		for (Product p : page.getGridAdapter().getAdapterData()) {
			ids.add(p.getId());
		}
		return ids;
	}

	@Test
	public void profilePagesListLikesOwnProductsAndChats() throws Exception {
		final MainView main = launchSignedIn("token-1");
		// left for home while the (now empty) likes page still loads: its late answer finds no screen
		server.store().unlike("1", "2");
		server.store().unlike("1", "5");
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		main.findViewById(R.id.tabBarRightButton).performClick();
		waitFor(() -> main.getActiveFragment() instanceof ProfileFragment && background.hasQueuedTasks());
		ProfileFragment left = (ProfileFragment) main.getActiveFragment();
		// Going home removes the profile fragment while its request is still held.
		main.findViewById(R.id.tabBarLeftButton).performClick();
		waitFor(() -> !left.isAdded());
		// Reset comes before runAll so later tasks use the default executor; runAll then delivers
		// the held answers to the detached fragment, and settle gives them time to land.
		ShadowPausedAsyncTask.reset();
		background.runAll();
		settle(300);
		// The likes are restored so the second visit lists both products.
		server.store().like("1", "2");
		server.store().like("1", "5");

		main.findViewById(R.id.tabBarRightButton).performClick();
		waitFor(() -> main.getActiveFragment() instanceof ProfileFragment && main.getActiveFragment().isResumed());
		ProfileFragment profile = (ProfileFragment) main.getActiveFragment();
		ViewPager pager = (ViewPager) profile.getView().findViewById(R.id.profilePager);
		final ProfilePagerAdapter pages = (ProfilePagerAdapter) pager.getAdapter();
		// The my-products page appears later, so the poll also waits until getFragment2 is
		// non-null.
		waitFor(() -> pages.getFragment2() != null && ids(pages.getFragment1()).size() == 2 && ids(pages.getFragment2()).size() == 3);
		// Ids come in descending order here: 5 before 2, and 13, 7, 3.
		assertEquals(Arrays.asList(5, 2), ids(pages.getFragment1()));
		assertEquals(Arrays.asList(13, 7, 3), ids(pages.getFragment2()));

		// to one of my products and back, then to the messages tab
		profile.getView().findViewById(R.id.productsButton).performClick();
		((PullToRefreshGridView) pages.getFragment2().getView().findViewById(R.id.profileGridview))
				.getRefreshableView().performItemClick(null, 0, 0);
		waitFor(() -> main.getActiveFragment() instanceof ProductDetailFragment && main.getActiveFragment().getView() != null);
		main.onBackPressed();
		waitFor(() -> main.getActiveFragment() instanceof ProfileFragment);
		profile.getView().findViewById(R.id.messageButton).performClick();
		waitFor(() -> pages.getFragment3() != null && pages.getFragment3().getView() != null);
		final ListView list = ((PullToRefreshListView) pages.getFragment3().getView()
				.findViewById(R.id.profileListView)).getRefreshableView();
		// A basePanel row shows that the conversations have loaded.
		waitFor(() -> list.findViewById(R.id.basePanel) != null);

		// the edit button opens the rows' delete, which asks first
		main.findViewById(R.id.navigationLeftButton).performClick();
		settle(300);
		list.findViewById(R.id.deleteText).performClick();
		assertEquals(main.getString(R.string.sure_to_remove_message), popupMessage());
		// Answering no keeps the conversation, and the second left tap leaves edit mode.
		ShadowDialog.getLatestDialog().findViewById(R.id.noButton).performClick();
		main.findViewById(R.id.navigationLeftButton).performClick();
		settle(300);
		View row = list.findViewById(R.id.basePanel);
		assertEquals("Mehmet Demir", ((TextView) row.findViewById(R.id.ownerName)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.unreadImage).getVisibility());
		// The third message of conversation 1 starts unread, matching the row's visible unread
		// mark.
		assertFalse(server.store().conversation("1").messages.get(2).IsReaded);

		row.performClick();
		waitFor(() -> main.getActiveFragment() instanceof MessageFragment);
		// Opening the chat marks that message read on the server, and the row then hides its
		// unread mark.
		waitFor(() -> server.store().conversation("1").messages.get(2).IsReaded);
		assertEquals(View.GONE, row.findViewById(R.id.unreadImage).getVisibility());
	}
}
