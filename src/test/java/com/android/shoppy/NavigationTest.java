/*
 * Drives MainView through back navigation, loss and return of the network, the first-run tutorial
 * and the server's version check, each test starting from the shared launch() of AppTest. Screens,
 * dialogs and fragment changes arrive asynchronously, so steps poll with waitFor instead of
 * asserting at once. The connectivity test swaps the shadow ConnectivityManager's active network
 * and sends the system broadcast itself. The version tests set the server's update answer before
 * launch, so that setup must come first.
 */
package com.android.shoppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.android.shoppy.helpers.PublicMethods;
import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.component.CustomAnimatedPopUp;
import com.android.shoppy.view.fragment.ProductsFragment;
import com.android.shoppy.view.fragment.SearchFragment;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NavigationTest extends AppTest {

	@Test
	public void backPopsTheStackThenAsksToQuit() throws Exception {
		MainView main = launch();
		View tabBar = main.findViewById(R.id.tabBarPanel);
		// The right nav button opens SearchFragment, which hides the tab bar; both happen later,
		// hence the poll below.
		main.findViewById(R.id.navigationRightButton).performClick();
		SearchFragment search = (SearchFragment) main.getActiveFragment();
		waitFor(() -> search.isAdded() && tabBar.getVisibility() == View.GONE);

		// The first back pops search off the stack: the active fragment switches at once, while
		// removal of the fragment and the tab bar's return are polled.
		main.onBackPressed();
		assertTrue(main.getActiveFragment() instanceof ProductsFragment);
		waitFor(() -> !search.isAdded() && tabBar.getVisibility() == View.VISIBLE);

		// With only home left, back shows a confirmation dialog instead of finishing; tapping yes
		// is what finishes MainView.
		main.onBackPressed();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.sure_to_quit),
				((TextView) quit.findViewById(R.id.messageText)).getText().toString());
		quit.findViewById(R.id.yesButton).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void lostNetworkShowsAPopupThatOnlyReconnectingCloses() throws Exception {
		MainView main = launch();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be put back for the reconnect half of the test.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Setting no active network changes what the app reads, but only the broadcast makes it
		// react.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		// the no-internet popup (no other popup is up after launch)
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAnimatedPopUp
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog popup = ShadowDialog.getLatestDialog();
		// A back press on the popup must leave it showing; only the reconnect below may dismiss
		// it.
		popup.onBackPressed();
		assertTrue(popup.isShowing());

		// Restoring the saved network and broadcasting EXTRA_NO_CONNECTIVITY false is what closes
		// the popup.
		shadowOf(cm).setActiveNetworkInfo(network);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		waitFor(() -> !popup.isShowing());
	}

	@Test
	public void firstRunShowsTutorialThenProductsLoadingThatClosesItself() throws Exception {
		// Removing the first-time flag makes the next launch count as a first run.
		PublicMethods.removeFieldSharedPreferences(app(), PublicMethods.SP_First_Time);
		launch();
		Dialog tutorial = ShadowDialog.getLatestDialog();
		assertTrue(tutorial.isShowing());
		// The launch writes the flag back, with the key itself as the stored value.
		assertEquals(PublicMethods.SP_First_Time,
				PublicMethods.readFromSharedPreferences(app(), PublicMethods.SP_First_Time));

		// The tutorial's send button dismisses it and opens a separate loading dialog.
		tutorial.findViewById(R.id.sendButton).performClick();
		assertFalse(tutorial.isShowing());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading != tutorial && loading.isShowing());
		waitFor(() -> !loading.isShowing()); // after 2 s
	}

	@Test
	public void requiredNewerVersionFinishesMainView() throws Exception {
		// The server reports version 2 with the required flag set, and the app's update check
		// answers by finishing MainView.
		server.setUpdate(2, true);
		MainView main = launch();
		waitFor(main::isFinishing);
	}

	@Test
	public void optionalNewerVersionKeepsMainView() throws Exception {
		server.setUpdate(2, false);
		MainView main = launch();
		// AsyncTasks run one after another: this one ends after the update check has answered
		AtomicBoolean checked = new AtomicBoolean();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				checked.set(true);
			}
		}.execute();
		// The marker task only ends after the queued update check has run, so the assertion below
		// cannot pass merely because the check had not answered yet.
		waitFor(checked::get);
		assertFalse(main.isFinishing());
	}
}
