/*
 * Covers the actions on a product detail screen: like and unlike, comments, the owner's
 * mark-as-sold and remove, reporting, sharing, and the error popups when the server fails. It
 * reaches a loaded screen through ProductDetailTest's openFromHome and list, then drives the
 * nav-bar options sheet and the confirmation dialogs through option and yes, which always act on
 * ShadowDialog's latest dialog. Server effects are checked in the Store and screen effects on the
 * header row. finishTasks separates taps that depend on an earlier request having completed.
 */
package com.android.shoppy;

import static com.android.shoppy.ProductDetailTest.list;
import static com.android.shoppy.ProductDetailTest.openFromHome;
import static com.android.shoppy.ProductDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.component.CustomEdittextWithClearButton;
import com.android.shoppy.view.fragment.OthersProfilePage;
import com.android.shoppy.view.fragment.ProductsFragment;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProductOptionsTest extends AppTest {

	/** Text of the message popup on top, or null when none shows. */
	/** Lets the app's running AsyncTasks end and their results reach the screen. */
	static void finishTasks() throws Exception {
		// Waits until the AsyncTask pool has no running thread and an empty queue, then idles the
		// main looper so onPostExecute and other posted UI work run; idling first could miss
		// results posted after it.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the nav-bar options button, then the given item of the options sheet. */
	static void option(MainView main, int item) {
		main.findViewById(R.id.navigationRightButton).performClick();
		// The item is looked up in the newest dialog, so the options sheet must be the last dialog
		// opened.
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
	}

	static void yes() {
		// Confirms whichever dialog is newest, so it must follow the action that opened the
		// confirmation.
		ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
	}

	/** Waits until the detail screen has left and home is the only screen. */
	static void backHome(MainView main) throws Exception {
		// A back-stack count of 1 means only home is left.
		waitFor(() -> main.getActiveFragment() instanceof ProductsFragment
				&& main.getSupportFragmentManager().getBackStackEntryCount() == 1);
	}

	static int likeIcon(View header) {
		// Robolectric records the resource a drawable came from, which tells like_icon_a from
		// like_icon_p.
		return shadowOf(((ImageView) header.findViewById(R.id.likeButton)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void likeAndUnlikeWhileSignedIn() throws Exception {
		MainView main = launchSignedIn("token-1");
		View header = openFromHome(main, 1);
		assertEquals("1", text(header, R.id.likeCount));
		// Icon and count change right on the tap, before the server has recorded the like.
		header.findViewById(R.id.likeButton).performClick();
		assertEquals(R.drawable.like_icon_a, likeIcon(header));
		assertEquals("2", text(header, R.id.likeCount));
		waitFor(() -> server.store().product(1).likedBy.contains("1"));
		// The like request has fully completed before the second tap starts the unlike.
		finishTasks();

		header.findViewById(R.id.likeButton).performClick();
		assertEquals(R.drawable.like_icon_p, likeIcon(header));
		assertEquals("1", text(header, R.id.likeCount));
		waitFor(() -> !server.store().product(1).likedBy.contains("1"));
	}

	@Test
	public void likeWhileSignedOutAsksToSignIn() throws Exception {
		MainView main = launch();
		View header = openFromHome(main, 1);
		// Signed out, the tap opens the login dialog and sends nothing.
		header.findViewById(R.id.likeButton).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertNotNull(login.findViewById(R.id.loginButton));
		assertFalse(server.store().product(1).likedBy.contains("1"));

		// signing in from the popup goes on with the like
		((CheckBox) login.findViewById(R.id.userAgreement1)).setChecked(true);
		// Logging in from the popup sends the pending like as customer 1, and the header then
		// shows it as liked.
		login.findViewById(R.id.loginButton).performClick();
		waitFor(() -> server.store().product(1).likedBy.contains("1"));
		assertEquals(R.drawable.like_icon_a, likeIcon(header));
		assertEquals("2", text(header, R.id.likeCount));
		finishTasks();
		header.findViewById(R.id.likeButton).performClick(); // the next tap unlikes
		waitFor(() -> !server.store().product(1).likedBy.contains("1"));
		assertEquals("1", text(header, R.id.likeCount));
	}

	@Test
	public void commentIsSentOnlyWithText() throws Exception {
		MainView main = launchSignedIn("token-1");
		openFromHome(main, 1);
		// Product 1 starts with no comments, so the no-comment text becomes visible.
		View noComment = main.getActiveFragment().getView().findViewById(R.id.noCommentText);
		waitFor(() -> noComment.getVisibility() == View.VISIBLE);
		View send = main.getActiveFragment().getView().findViewById(R.id.sendButton);
		send.performClick();
		// The tap with an empty box sends nothing; finishTasks makes sure any request would have
		// finished before the Store is checked.
		finishTasks();
		assertEquals(0, server.store().commentsOf(1).size());

		CustomEdittextWithClearButton box = (CustomEdittextWithClearButton) main.getActiveFragment().getView()
				.findViewById(R.id.sendMessageRelativeLayout);
		box.getEdittext().setText("Is it still for sale?");
		send.performClick();
		// An adapter count of 2 means the header plus the new comment.
		waitFor(() -> server.store().commentsOf(1).size() == 1 && list(main).getAdapter().getCount() == 2);
		assertEquals("Is it still for sale?", server.store().commentsOf(1).get(0).Text);
		// The comment is stored under customer 1, the one signed in with token-1.
		assertEquals("1", server.store().commentsOf(1).get(0).CustomerId);
		assertEquals(View.GONE, noComment.getVisibility());
		View row = list(main).getAdapter().getView(1, null, list(main));
		assertEquals("Ayse Yilmaz", text(row, R.id.commentOwner));
		assertEquals("Is it still for sale?", text(row, R.id.commentText));
		// The input box is emptied once the comment has been sent.
		waitFor(() -> box.getEdittext().getText().length() == 0);
	}

	@Test
	public void ownerMarksSoldThenRemoves() throws Exception {
		MainView main = launchSignedIn("token-1");
		// Product 7 is customer 1's own, so the options sheet offers mark as sold.
		View header = openFromHome(main, 7);
		option(main, R.id.markAsSold);
		yes();
		waitFor(() -> app().getString(R.string.marked_as_sold).equals(popupMessage()));
		assertEquals(app().getString(R.string.sold), text(header, R.id.productPrize));
		assertTrue(server.store().product(7).IsSold);
		// The ok button dismisses the result popup before the sheet is opened again.
		ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();

		// now sold: the sheet offers share and remove only
		main.findViewById(R.id.navigationRightButton).performClick();
		// findViewById returning null shows the item is absent from the sheet.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.markAsSold));
		ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
		yes();
		waitFor(() -> app().getString(R.string.product_removed).equals(popupMessage()));
		// The Store returns null for a removed product.
		assertNull(server.store().product(7));
		ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
		// After removal, the detail screen leaves and home remains.
		backHome(main);
	}

	@Test
	public void othersProductCanBeReported() throws Exception {
		MainView main = launchSignedIn("token-1");
		openFromHome(main, 1);
		option(main, R.id.complain);
		yes();
		waitFor(() -> app().getString(R.string.requested).equals(popupMessage()));
		// A confirmed report raises the Store's report count from 0 to 1.
		assertEquals(1, server.store().product(1).ReportCount);
	}

	@Test
	public void shareOnFacebookFromOptions() throws Exception {
		MainView main = launchSignedIn("token-1");
		openFromHome(main, 1);
		option(main, R.id.share);
		// Sharing asks for no confirmation; the result popup shows directly.
		waitFor(() -> app().getString(R.string.product_shared_on_facebook).equals(popupMessage()));
	}

	@Test
	public void serverFailuresShowErrors() throws Exception {
		MainView main = launchSignedIn("token-1");
		// The home grid is already loaded, so it still lists product 3 while its detail request
		// fails.
		server.store().delete("3");
		ProductDetailTest.tapHomeItem(main, 3);
		waitFor(() -> app().getString(R.string.an_error_occured).equals(popupMessage()));
		ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
		backHome(main);

		View header = openFromHome(main, 1);
		// The server stops after the detail has loaded, so only the like request fails.
		server.stop();
		header.findViewById(R.id.likeButton).performClick();
		waitFor(() -> app().getString(R.string.an_error_occured_try_again).equals(popupMessage()));
		// After the failure, count and icon are back at their unliked values.
		assertEquals("1", text(header, R.id.likeCount));
		assertEquals(R.drawable.like_icon_p, likeIcon(header));

		// the owner's page says that its products could not be loaded
		ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
		main.getActiveFragment().getView().findViewById(R.id.ownerName).performClick();
		waitFor(() -> main.getActiveFragment() instanceof OthersProfilePage
				&& app().getString(R.string.an_error_occured).equals(popupMessage()));
	}
}
