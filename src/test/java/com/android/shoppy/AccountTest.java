/*
 * Tests the login popup and logout against the per-test backend that AppTest starts. Each login
 * test sets the Facebook token through the Session.TOKEN_PROPERTY system property before
 * launching, and clearToken removes it afterwards. Results are checked in three places: the app's
 * UserState, the server store's session table and the token saved in shared preferences.
 */
package com.android.shoppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.android.shoppy.helpers.PublicMethods;
import com.android.shoppy.helpers.settings.UserState;
import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.fragment.ProductsFragment;
import com.android.shoppy.view.fragment.ProfileFragment;
import com.facebook.Session;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J13 login popup and J14 logout. */
public class AccountTest extends AppTest {

	/**
	 * The property is process-wide, so without this a token set here would reach later tests that
	 * expect none.
	 */
	@After
	public void clearToken() {
		System.clearProperty(Session.TOKEN_PROPERTY);
	}

	/**
	 * The signed-in state lives on the application singleton, so it is read again at each call
	 * rather than kept.
	 */
	private static UserState user() {
		return ShoppyApplication.getInstance().getUserState();
	}

	/** Taps the tab bar's profile button while signed out and returns the login popup. */
	private static Dialog openLogin(MainView main) {
		// Signed out, this button opens the login popup; signed in, it goes straight to
		// ProfileFragment, as logoutFromProfileSettings relies on.
		main.findViewById(R.id.tabBarRightButton).performClick();
		// The latest dialog is the login popup only if it is read right after the click, before
		// any other popup shows.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void loginFromProfileTabNeedsAgreementThenOpensProfile() throws Exception {
		// The token's number becomes the customer id, so token-3 signs in customer "3".
		System.setProperty(Session.TOKEN_PROPERTY, "token-3");
		final MainView main = launch();
		Dialog login = openLogin(main);
		// The first tap comes with the agreement box unchecked, so no login may start.
		login.findViewById(R.id.loginButton).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.errorText).getVisibility());
		assertFalse(user().isUserAuthenticated());

		((CheckBox) login.findViewById(R.id.userAgreement1)).setChecked(true);
		login.findViewById(R.id.loginButton).performClick();
		// Login runs against the server in the background, so the test polls until the profile
		// screen is resumed.
		waitFor(() -> main.getActiveFragment() instanceof ProfileFragment && main.getActiveFragment().isResumed());
		assertFalse(login.isShowing());
		assertEquals("3", myId());
		// The server must map the session token the app now holds to the same customer.
		assertEquals("3", server.store().sessionCustomer(user().getUserData().getToken()));
		assertEquals("token-3", PublicMethods.readFromSharedPreferences(app(), PublicMethods.SP_Facebook_Token));
	}

	@Test
	public void refusedLoginShowsErrorAndForgetsToken() throws Exception {
		System.setProperty(Session.TOKEN_PROPERTY, ""); // the server refuses an empty token
		final MainView main = launch();
		Dialog login = openLogin(main);
		((CheckBox) login.findViewById(R.id.userAgreement1)).setChecked(true);
		login.findViewById(R.id.loginButton).performClick();
		// The error popup opens over the login popup, so the wait is for a newer dialog that has a
		// message text.
		waitFor(() -> ShadowDialog.getLatestDialog() != login && ShadowDialog.getLatestDialog().findViewById(R.id.messageText) != null);
		assertEquals(app().getString(R.string.an_error_occured), popupMessage());
		// The login popup stays open under the error so the user can try again.
		assertTrue(login.isShowing());
		assertFalse(user().isUserAuthenticated());
		// The failed token is saved back as an empty string rather than kept.
		assertEquals("", PublicMethods.readFromSharedPreferences(app(), PublicMethods.SP_Facebook_Token));
		assertTrue(main.getActiveFragment() instanceof ProductsFragment);
	}

	@Test
	public void logoutFromProfileSettings() throws Exception {
		// Signs in from a saved token instead of the popup, so the profile tab opens directly.
		final MainView main = launchSignedIn("token-1");
		main.findViewById(R.id.tabBarRightButton).performClick();
		waitFor(() -> main.getActiveFragment() instanceof ProfileFragment && main.getActiveFragment().isResumed());
		// Read before logout so the server session can still be checked once the app has let go of
		// it.
		String session = user().getUserData().getToken();
		assertEquals("1", server.store().sessionCustomer(session));

		// Opens the profile's settings popup, whose logout button then asks for confirmation.
		main.findViewById(R.id.navigationRightButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.logoutButton).performClick();
		assertEquals(app().getString(R.string.sure_to_quit), popupMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
		waitFor(() -> !user().isUserAuthenticated());
		assertTrue(main.getActiveFragment() instanceof ProductsFragment);
		assertEquals("", PublicMethods.readFromSharedPreferences(app(), PublicMethods.SP_Facebook_Token));
		// Logout must also end the session on the server, not only locally.
		assertNull(server.store().sessionCustomer(session));
	}
}
