/*
 * Exercises the product detail screen opened from the home grid: price, tags, comments and owner,
 * a sold product, the map popup and the owner's profile with its link popup. The static helpers
 * tapHomeItem, openFromHome and list find a product by id in the home adapter, tap it and return
 * the detail list's header row, and ProductOptionsTest reuses them. Detail data loads in
 * AsyncTasks, so openFromHome waits for the fragment, its adapter and the owner name before any
 * view is read.
 */
package com.android.shoppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.shoppy.helpers.adapters.ProductsViewGridAdapter;
import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.component.CustomEditSearchWithClearButton;
import com.android.shoppy.view.component.CustomProgressBar;
import com.android.shoppy.view.fragment.MapDialogFragment;
import com.android.shoppy.view.fragment.OthersProfilePage;
import com.android.shoppy.view.fragment.ProductDetailFragment;
import com.android.shoppy.view.fragment.ProductsFragment;
import com.android.shoppy.view.fragment.SearchFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ProductDetailTest extends AppTest {

	/** Taps the home-grid item of that product and waits for its detail and comments. */
	static View openFromHome(final MainView main, int productId) throws Exception {
		tapHomeItem(main, productId);
		// The fragment and its adapter can exist before the answer arrives; a non-empty owner name
		// shows the detail request has answered.
		waitFor(() -> main.getActiveFragment() instanceof ProductDetailFragment
				&& list(main) != null && list(main).getAdapter() != null
				&& !((TextView) main.getActiveFragment().getView().findViewById(R.id.ownerName)).getText()
						.toString().isEmpty());
		// Position 0 of the detail adapter is the header row holding price, tags, map and like
		// views.
		return list(main).getAdapter().getView(0, null, list(main));
	}

	static void tapHomeItem(MainView main, int productId) {
		GridView grid = homeGrid(main);
		ProductsViewGridAdapter adapter = (ProductsViewGridAdapter) grid.getAdapter();
		int position = 0;
		// Linear search by product id; an id missing from the grid runs past the end of the list
		// and throws.
		while (adapter.getAdapterData().get(position).getId() != productId) {
			position++;
		}
		// Only the position is passed; the view is null and the row id 0.
		grid.performItemClick(null, position, 0);
	}

	static ListView list(MainView main) {
		View root = main.getActiveFragment().getView();
		// Null before the fragment has created its view, so this can be called from waitFor
		// conditions.
		return root == null ? null : (ListView) root.findViewById(R.id.productDetailList);
	}


	@Test
	public void detailShowsPriceTagsCommentsAndOwner() throws Exception {
		// The Store's price is changed before launch; 100.05 must show with both decimals as
		// "100.05 TL".
		server.store().product(2).Price = 100.05;
		MainView main = launch();
		View header = openFromHome(main, 2);
		assertEquals("100.05 TL", text(header, R.id.productPrize));
		assertEquals("Zeynep Kaya", text(main.getActiveFragment().getView(), R.id.ownerName));
		// A count of 2 means the header plus one comment.
		waitFor(() -> list(main).getAdapter().getCount() == 2);
		View row = list(main).getAdapter().getView(1, null, list(main));
		assertEquals("Nice bike!", text(row, R.id.commentText));

		TextView tags = (TextView) header.findViewById(R.id.productTags);
		Spanned desc = (Spanned) tags.getText();
		ClickableSpan[] spans = desc.getSpans(0, desc.length(), ClickableSpan.class);
		// The tags text holds two clickable spans, and the second covers "#sport".
		assertEquals(2, spans.length);
		assertEquals("#sport", desc.subSequence(desc.getSpanStart(spans[1]), desc.getSpanEnd(spans[1])).toString());
		// Calling the span's onClick opens SearchFragment with the tag in its search box.
		spans[1].onClick(tags);
		waitFor(() -> main.getActiveFragment() instanceof SearchFragment && main.getActiveFragment().getView() != null);
		CustomEditSearchWithClearButton box = (CustomEditSearchWithClearButton) main.getActiveFragment().getView()
				.findViewById(R.id.searchTextRelativeLayout);
		assertEquals("#sport", box.getEdittext().getText().toString());
	}

	@Test
	public void soldProductShowsSoldWithoutBuyButton() throws Exception {
		MainView main = launch();
		// Product 10 is sold in the fixture: the price slot shows the sold text and the message
		// box is hidden.
		View header = openFromHome(main, 10);
		assertEquals(app().getString(R.string.sold), text(header, R.id.productPrize));
		assertEquals(View.GONE, main.getActiveFragment().getView().findViewById(R.id.sendMessageText).getVisibility());

		// a product that loads while the app is away leaves no spinner
		main.onBackPressed();
		waitFor(() -> main.getActiveFragment() instanceof ProductsFragment && main.getActiveFragment().isResumed());
		// The paused executor holds AsyncTasks until runAll, so the detail request is queued but
		// not run, leaving the progress dialog up.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		tapHomeItem(main, 1);
		waitFor(() -> main.getActiveFragment() instanceof ProductDetailFragment && background.hasQueuedTasks());
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressBar);
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		// The activity is paused before the task is released, so its result arrives while the app
		// is away.
		instrumentation.callActivityOnPause(main);
		// Reset goes before runAll, so later tasks run on the default executor again.
		ShadowPausedAsyncTask.reset();
		background.runAll();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Resuming returns the activity to its normal state before the test ends.
		instrumentation.callActivityOnResume(main);
	}

	@Test
	public void mapTapShowsMarkerAtProduct() throws Exception {
		MainView main = launch();
		View header = openFromHome(main, 1);
		// Tapping the map view opens MapDialogFragment under the tag "mapDialogFragment".
		header.findViewById(R.id.mapView).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("mapDialogFragment") != null
				&& main.getSupportFragmentManager().findFragmentByTag("mapDialogFragment").getView() != null);
		MapDialogFragment dialog = (MapDialogFragment) main.getSupportFragmentManager().findFragmentByTag("mapDialogFragment");
		// A one-element array lets the lambda store the map; the assertions right after rely on
		// the callback having run by the time getMapAsync returns.
		final GoogleMap[] map = new GoogleMap[1];
		((MapView) dialog.getView()).getMapAsync(m -> map[0] = m);
		assertEquals(1, map[0].getMarkers().size());
		MarkerOptions marker = map[0].getMarkers().get(0);
		// Coordinates are compared with a 1e-9 tolerance.
		assertEquals(40.9202823, marker.getPosition().latitude, 1e-9);
		assertEquals(29.1812552, marker.getPosition().longitude, 1e-9);
	}

	@Test
	public void ownerTapOpensProfileWithLinkPopup() throws Exception {
		MainView main = launch();
		openFromHome(main, 2);
		main.getActiveFragment().getView().findViewById(R.id.ownerName).performClick();
		waitFor(() -> main.getActiveFragment() instanceof OthersProfilePage && main.getActiveFragment().getView() != null);
		final View page = main.getActiveFragment().getView();
		final GridView grid = (GridView) page.findViewById(R.id.productsGridview);
		// The owner's product grid fills later, with 4 products in the fixture.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		assertEquals("Zeynep Kaya", text(page, R.id.ownerName));
		assertEquals("http://marketplace.example/u/3", text(page, R.id.userWebLink));

		// Tapping the owner panel opens a popup with copy-link and open-link items.
		page.findViewById(R.id.ownerInfoPanel).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		// Copy puts the web link on the clipboard and dismisses the popup.
		popup.findViewById(R.id.copyLink).performClick();
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://marketplace.example/u/3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(!popup.isShowing());

		// The panel is tapped again for a fresh popup, since the copy closed the first one.
		page.findViewById(R.id.ownerInfoPanel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.openLink).performClick();
		// Robolectric records the started ACTION_VIEW intent instead of opening it, so its action
		// and URL can be checked.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://marketplace.example/u/3", started.getDataString());
	}
}
