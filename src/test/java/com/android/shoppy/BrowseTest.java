/*
 * Tests browsing: the offline popup at launch, paging and pull-to-refresh on the home grid, paging
 * and back navigation in a category, and the empty-category panel. Each test shapes the server's
 * answers by adding or deleting products in the store before or during the run, then reads the
 * grid through its adapter's product list.
 */
package com.android.shoppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.shoppy.helpers.adapters.ProductsViewGridAdapter;
import com.android.shoppy.service.call.Product;
import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.fragment.CategoryFragment;
import com.android.shoppy.view.fragment.CategoryResultFragment;
import com.android.shoppy.view.fragment.ProductDetailFragment;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class BrowseTest extends AppTest {

	@Test
	public void launchWithoutNetworkShowsNoInternetPopupWhoseOkFinishes() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the splash screen shows the no-internet popup during setup,
		// without any background work.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(app().getString(R.string.no_internet_connection),
				((TextView) popup.findViewById(R.id.messageText)).getText().toString());
		popup.findViewById(R.id.okButton).performClick();
		// OK on this popup closes the app instead of retrying.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void homeGridLoadsPageTwoAtItsEndAndPullToRefreshReloadsPageOne() throws Exception {
		final MainView main = launch();
		final GridView grid = homeGrid(main);
		// Showing position 9, the last of page 1's ten items, is what makes the grid ask for the
		// next page.
		grid.setSelection(9);
		// Ten from page 1 plus four from page 2 give 14.
		waitFor(() -> grid.getAdapter().getCount() == 14);
		// the server answers Page=2 with the four farthest products, ids 11..14
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14), ids(grid));
		// The shared products data keeps the last page loaded, which is what the next load counts
		// on.
		assertEquals(2, ShoppyApplication.getInstance().getMainProductsData().getPage());

		// scrolled away from the top: the distance panel shows the last visible product's distance
		View panel = main.findViewById(R.id.distancePanel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		Product last = ((ProductsViewGridAdapter) grid.getAdapter()).getAdapterData().get(grid.getLastVisiblePosition());
		// The distance is truncated to whole kilometres, so 3.7 shows as "3 KM".
		assertEquals(last.getDistance().intValue() + " KM",
				((TextView) main.findViewById(R.id.distanceText)).getText().toString());

		// pulling down at the top asks for page 1 again, which replaces the grid
		server.store().delete("1");
		grid.setSelection(0);
		// Pull-to-refresh works only with the grid at its top, so the scroll must finish first.
		waitFor(() -> grid.getFirstVisiblePosition() == 0);
		pullDown((PullToRefreshGridView) main.findViewById(R.id.productsGrid));
		// Ten, not fourteen: the refresh replaces the grid instead of adding page 1 to it.
		waitFor(() -> grid.getAdapter().getCount() == 10);
		assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10, 11), ids(grid));
		assertEquals(1, ShoppyApplication.getInstance().getMainProductsData().getPage());

		// a refresh that brings nothing leaves no earlier page in the grid
		for (int id = 2; id <= 14; id++) {
			server.store().delete("" + id);
		}
		pullDown((PullToRefreshGridView) main.findViewById(R.id.productsGrid));
		waitFor(() -> grid.getAdapter().getCount() == 0);
	}

	@Test
	public void categoryShowsOnlyThatCategorysProducts() throws Exception {
		for (int i = 1; i <= 11; i++) { // with the seed's 2 and 14, thirteen in CategoryId 5
			// Each step of i moves the product 0.01 north, so the eleven have distinct distances.
			server.store().postProduct("Ball", "Ball #sport", "10", "" + (40.9 + i / 100.0), "29.18", "2", "5");
		}
		MainView main = launch();
		GridView grid = openCategory(main, R.id.categorySportPanel);
		waitFor(() -> grid.getAdapter().getCount() == 10); // page 1, asked for once
		assertEquals(View.GONE, main.getActiveFragment().getView().findViewById(R.id.noProductsFoundPanel).getVisibility());
		grid.setSelection(9);
		// Page 2 adds the last three of the thirteen.
		waitFor(() -> grid.getAdapter().getCount() == 13);
		List<Integer> ids = ids(grid);
		// No duplicates, so no product appears on both pages.
		assertEquals(13, new HashSet<Integer>(ids).size());
		assertTrue(ids.containsAll(Arrays.asList(2, 14)));

		// back from a product the list stays
		grid.performItemClick(null, 0, 0);
		waitFor(() -> main.getActiveFragment() instanceof ProductDetailFragment && main.getActiveFragment().getView() != null);
		main.onBackPressed();
		waitFor(() -> main.getActiveFragment() instanceof CategoryResultFragment);
		// Lets any reload that the return might start finish, so a changed list would show in the
		// comparison.
		settle(500);
		// Same ids in the same order: returning kept the loaded pages rather than loading page 1
		// again.
		assertEquals(ids, ids(grid));
	}

	@Test
	public void emptyCategoryShowsNoProductsPanel() throws Exception {
		server.store().delete("8"); // the only gift
		MainView main = launch();
		openCategory(main, R.id.categoryGiftPanel);
		View empty = main.getActiveFragment().getView().findViewById(R.id.noProductsFoundPanel);
		// Waits because the panel shows only after the empty answer arrives.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
	}

	/** Taps the home grid's category panel, then the given category; returns the result grid. */
	private GridView openCategory(MainView main, int panel) throws Exception {
		// The categories panel on the home screen opens the category list, whose panels each open
		// a result grid.
		main.findViewById(R.id.categoriesPanel).performClick();
		waitFor(() -> main.getActiveFragment() instanceof CategoryFragment
				&& main.getActiveFragment().getView() != null);
		main.getActiveFragment().getView().findViewById(panel).performClick();
		waitFor(() -> main.getActiveFragment() instanceof CategoryResultFragment
				&& main.getActiveFragment().getView() != null);
		// The result grid is the pull-to-refresh view's inner GridView, which holds the adapter.
		return ((PullToRefreshGridView) main.getActiveFragment().getView().findViewById(R.id.productsGrid))
				.getRefreshableView();
	}

	/**
	 * Product ids in adapter order, so tests compare both content and order.
	 */
	static List<Integer> ids(GridView grid) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Product p : ((ProductsViewGridAdapter) grid.getAdapter()).getAdapterData()) {
			ids.add(p.getId());
		}
		return ids;
	}

	/** A finger drag from the top of the grid far down, then release. */
}
