/*
 * Robolectric UI tests of the search screen, reached through the home bar's right button and
 * driven by the keyboard's search action. The first test follows the key "a" through product
 * results, the users-found panel, the user list and one user's profile. The second test covers an
 * empty key, a key with no match, a search that ends while the activity is paused, and a tap on
 * the signed-in user's own row. Each step waits on view state with waitFor, because the results
 * and fragments fill in after the click or key that starts them.
 */
package com.android.shoppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.component.CustomProgressBar;
import com.android.shoppy.view.component.CustomEditSearchWithClearButton;
import com.android.shoppy.view.fragment.CustomerSearchDetail;
import com.android.shoppy.view.fragment.OthersProfilePage;
import com.android.shoppy.view.fragment.SearchFragment;

import com.android.shoppy.helpers.adapters.ProductsViewGridAdapter;
import com.android.shoppy.service.call.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTest {

	@Test
	public void searchShowsProductsAndUsersLeadingToAProfile() throws Exception {
		MainView main = launch();
		View search = openSearch(main);
		GridView grid = (GridView) search.findViewById(R.id.productsGrid);
		TextView usersFound = (TextView) search.findViewById(R.id.userFoundText);
		type(search, "a");
		// The user count and the grid adapter are set separately, so the test waits for both
		// before reading either.
		waitFor(() -> usersFound.getText().length() > 0 && grid.getAdapter() != null);
		// seed: every name or description with an "a", nearest first
		assertEquals(Arrays.asList(1, 2, 3, 4, 7, 8, 10, 11, 12, 14), BrowseTest.ids(grid));
		// The count is put straight before the user_found text with no space, so 3 users read as
		// "3" followed by that string.
		assertEquals("3" + main.getString(R.string.user_found), usersFound.getText().toString());
		type(search, "a"); // the same key again starts over at page 1
		// The grid holds 10 items after the repeat, not 20, which shows the second search replaced
		// page 1 instead of appending to it.
		waitFor(() -> grid.getAdapter().getCount() == 10);
		assertEquals(View.GONE, search.findViewById(R.id.noResultText).getVisibility());
		// scrolled down: the distance panel reads the last visible product's distance
		grid.setSelection(4);
		// This lets layout run, so getLastVisiblePosition reflects the new selection before it is
		// read.
		settle(300);
		Product last = ((ProductsViewGridAdapter) grid.getAdapter()).getAdapterData().get(grid.getLastVisiblePosition());
		// intValue drops the fraction, so a distance of 3.7 would be expected as "3 KM".
		assertEquals(last.getDistance().intValue() + " KM", text(search, R.id.distanceText));

		search.findViewById(R.id.userFoundPanel).performClick();
		waitFor(() -> main.getActiveFragment() instanceof CustomerSearchDetail
				&& main.getActiveFragment().getView() != null);
		ListView users = (ListView) main.getActiveFragment().getView().findViewById(R.id.usersList);
		List<String> names = new ArrayList<String>();
		// Each row is built with the adapter's getView and no view to reuse, so names are read
		// even when the ListView has not laid the rows out.
		for (int i = 0; i < users.getAdapter().getCount(); i++) {
			View row = users.getAdapter().getView(i, null, users);
			names.add(((TextView) row.findViewById(R.id.ownerName)).getText().toString());
		}
		assertEquals(Arrays.asList("Ayse Yilmaz", "Zeynep Kaya", "Can Ozturk"), names);

		// Position 2 is the third row, Can Ozturk, which the next steps expect on the profile.
		users.performItemClick(null, 2, 0);
		waitFor(() -> main.getActiveFragment() instanceof OthersProfilePage
				&& main.getActiveFragment().getView() != null);
		View profile = main.getActiveFragment().getView();
		assertEquals("Can Ozturk", ((TextView) profile.findViewById(R.id.ownerName)).getText().toString());
		GridView owned = (GridView) profile.findViewById(R.id.productsGridview);
		waitFor(() -> owned.getAdapter() != null && owned.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList(11, 8, 4), BrowseTest.ids(owned)); // customer 4's products, newest first
	}

	@Test
	public void emptyKeyUnmatchedKeyAndOwnEntry() throws Exception {
		// The test signs in with "token-1", and the later myId check expects that token to map to
		// customer 1.
		MainView main = launchSignedIn("token-1");
		View search = openSearch(main);
		TextView usersFound = (TextView) search.findViewById(R.id.userFoundText);
		View noResult = search.findViewById(R.id.noResultText);

		// The dialogs already shown are counted first, so a spinner opened by the empty key would
		// show up as a larger count.
		int dialogs = ShadowDialog.getShownDialogs().size();
		type(search, "");
		assertEquals("an empty key starts no search (no spinner)", dialogs, ShadowDialog.getShownDialogs().size());

		GridView grid = (GridView) search.findViewById(R.id.productsGrid);
		type(search, "a");
		// Waiting for a full grid of 10 makes sure the unmatched search below has earlier results
		// to clear.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
		type(search, "zzz");
		waitFor(() -> usersFound.getText().toString().equals(main.getString(R.string.no_user_found)));
		assertEquals(View.VISIBLE, noResult.getVisibility());
		// With no users found, the panel gets no click listener, so it cannot open an empty user
		// list.
		assertFalse(search.findViewById(R.id.userFoundPanel).hasOnClickListeners());
		// The grid's children are counted only after a layout pass, so this waits before checking
		// that the grid is empty.
		settle(300);
		assertEquals("the earlier results are gone from the grid", 0, grid.getChildCount());

		// a search that ends while the app is away leaves no spinner
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		type(search, "bike");
		// The spinner appears as soon as the key is sent, before any result, so it can be checked
		// without waiting.
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressBar);
		instrumentation.callActivityOnPause(main);
		// The pause comes before the search ends, and the test waits until the latest dialog, the
		// spinner, is no longer showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The activity is resumed so that the later steps run against an active screen.
		instrumentation.callActivityOnResume(main);

		// users but no products; the signed-in user's own entry opens nothing
		type(search, "ay");
		// The key "ay" matches 2 users and no products, so the users panel is filled while the
		// no-result text shows.
		waitFor(() -> usersFound.getText().toString().startsWith("2"));
		assertEquals(View.VISIBLE, noResult.getVisibility());
		search.findViewById(R.id.userFoundPanel).performClick();
		waitFor(() -> main.getActiveFragment() instanceof CustomerSearchDetail
				&& main.getActiveFragment().getView() != null);
		ListView users = (ListView) main.getActiveFragment().getView().findViewById(R.id.usersList);
		assertEquals("1", myId());
		users.performItemClick(null, 0, 0); // Ayse Yilmaz, customer 1
		// The active fragment is checked right after the click and is still the user list, meaning
		// the own row opened no profile.
		assertTrue(main.getActiveFragment() instanceof CustomerSearchDetail);
	}

	/** Taps the home navigation bar's right (search) button. */
	private static View openSearch(MainView main) throws Exception {
		main.findViewById(R.id.navigationRightButton).performClick();
		// The fragment becomes active before its view exists, so both are checked before the view
		// is returned.
		waitFor(() -> main.getActiveFragment() instanceof SearchFragment
				&& main.getActiveFragment().getView() != null);
		return main.getActiveFragment().getView();
	}

	/** Types the key and presses the keyboard's SEARCH action. */
	private static void type(View search, String key) {
		// The search box is a custom view around an EditText, and the text is set on that inner
		// field.
		EditText field = ((CustomEditSearchWithClearButton) search.findViewById(R.id.searchTextRelativeLayout)).getEdittext();
		field.setText(key);
		// The keyboard's search action is simulated directly, so the screen's editor-action
		// handling starts the search as it would on a device.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}
}
