package com.android.shoppy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.shoppy.helpers.Constants;
import com.android.shoppy.helpers.PublicMethods;
import com.android.shoppy.view.activity.MainView;
import com.facebook.Session;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Base of the app's tests: a fresh backend replacement per test, and helpers to let the app run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected BackendServer server;

	@Before
	public void startServer() {
		server = new BackendServer(Paths.get("stubs/server/seed.json")).start();
		Constants.API_URL = server.apiUrl();
		Constants.UPDATER_URL = server.updaterUrl();
		Session.setActiveSession(null);
		// the first-run tutorial has its own test; the others start past it
		PublicMethods.saveToSharedPreferences(app(), PublicMethods.SP_First_Time, PublicMethods.SP_First_Time);
		// the device's location fix, at the app's fallback point where the seed products are
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.9182823);
		here.setLongitude(29.1802552);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	/** Launches with a saved Facebook login, as after an earlier run, so SplashScreen signs the user in. */
	protected MainView launchSignedIn(String facebookToken) throws Exception {
		PublicMethods.saveToSharedPreferences(app(), PublicMethods.SP_Facebook_Token, facebookToken);
		PublicMethods.saveToSharedPreferences(app(), PublicMethods.SP_Facebook_Expire,
				"" + (System.currentTimeMillis() + 3600000L));
		MainView main = launch();
		waitFor(() -> ShoppyApplication.getInstance().getUserState().isUserAuthenticated());
		return main;
	}

	protected static String myId() {
		return ShoppyApplication.getInstance().getUserState().getUserData().getLoginResponse().getId();
	}

	@After
	public void stopServer() {
		// the chat poller's timer would run on into the next test
		ShoppyApplication.getInstance().stopApplicationServicesNeedLogin();
		server.stop();
	}

	/** Runs the main looper and lets background work go on until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	protected static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Launches SplashScreen and follows it to MainView with the home grid filled. */
	protected MainView launch() throws Exception {
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		final MainView main = Robolectric.buildActivity(MainView.class, next).setup().get();
		waitFor(() -> homeGrid(main) != null && homeGrid(main).getAdapter() != null
				&& homeGrid(main).getAdapter().getCount() > 0);
		return main;
	}

	protected static GridView homeGrid(MainView main) {
		PullToRefreshGridView view = (PullToRefreshGridView) main.findViewById(R.id.productsGrid);
		return view == null ? null : view.getRefreshableView();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The message of the popup on screen, or null when none shows. */
	protected static String popupMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.messageText);
		return text instanceof TextView ? ((TextView) text).getText().toString() : null;
	}

	/** A finger dragging down the view, as for pull-to-refresh. */
	protected static void pullDown(View view) throws Exception {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 30; y <= 400; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
	}

	protected static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
