/*
 * Tests push handling: GCM registration and chat, like and broadcast pushes, each handed straight
 * to GCMIntentService.onHandleIntent. push builds a receive intent from key/value pairs, post
 * delivers it and returns the single notification it posts, and open follows SplashScreen's
 * started activity into a set-up MainView. open keeps that MainView's controller in shown, so
 * tests can feed it tapped notifications through newIntent and the @After method can pause it.
 */
package com.android.shoppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.shoppy.helpers.PublicMethods;
import com.android.shoppy.helpers.gcm.GCMIntentService;
import com.android.shoppy.helpers.gcm.NotificationMessage;
import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.fragment.MessageFragment;
import com.android.shoppy.view.fragment.ProductDetailFragment;
import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PushTest extends AppTest {

	/**
	 * Stays null in tests that never call open.
	 */
	private ActivityController<MainView> shown;

	@After
	public void stopPolling() {
		if (shown != null) {
			shown.pause();
		}
	}

	@Test
	public void registrationIdIsKeptAndSentAtLogin() throws Exception {
		// the app asked GCM for an id at start; GCM's answer reaches the app's service
		waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		// The started service must be GCMIntentService, which receives GCM's answer.
		Intent registration = shadowOf(app()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		// Handling the answer stores the registration id with GCMRegistrar and in shared
		// preferences.
		deliver(registration);
		String id = GCMRegistrar.getRegistrationId(app());
		assertTrue(id.length() > 0);
		assertEquals(id, PublicMethods.readFromSharedPreferences(app(), PublicMethods.SP_GCM_Token));

		launchSignedIn("token-3");
		// Signing in as customer 3 sends the saved id as that customer's DeviceId.
		assertEquals(id, server.store().customer("3").DeviceId);
	}

	@Test
	public void chatPushWhileClosedOpensTheChatThroughSplash() throws Exception {
		Notification posted = post(push("1", "<b>Mehmet Demir</b> sent you a message", "userId", "2", "username", "Mehmet",
				"userSurname", "Demir", "productId", "3", "conversationId", "1", "message", "Great, see you then."));
		// The ticker drops the bold tags: "<b>Mehmet Demir</b> sent you a message" becomes "Mehmet
		// Demir sent you a message".
		assertEquals("Mehmet Demir sent you a message", posted.tickerText.toString());
		// With no running task on record, the tap intent targets SplashScreen and carries the
		// parsed push as a parcel of type 1.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
		assertEquals(1, ((NotificationMessage) tap.getParcelableExtra("notification")).getPushType());

		// tapped, with customer 1's saved login: splash, then the chat with its messages
		PublicMethods.saveToSharedPreferences(app(), PublicMethods.SP_Facebook_Token, "token-1");
		// The saved expiry is one hour (3600000 ms) after now.
		PublicMethods.saveToSharedPreferences(app(), PublicMethods.SP_Facebook_Expire, "" + (System.currentTimeMillis() + 3600000L));
		final MainView main = open(tap);
		waitFor(() -> main.getActiveFragment() instanceof MessageFragment && main.getActiveFragment().getView() != null
				&& ((ListView) main.getActiveFragment().getView().findViewById(R.id.messageListView)).getCount() == 3);
		assertEquals("Mehmet Demir", text(main.getActiveFragment().getView(), R.id.ownerName));
	}

	@Test
	public void pushWhileRunningReachesMainView() throws Exception {
		final MainView main = open(new Intent(app(), SplashScreen.class));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app(), MainView.class);
		// A recorded task with MainView on top makes the app treat itself as running, so tap
		// intents target MainView directly.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));

		// a like: its notification goes straight to MainView, which opens the product
		Intent tap = shadowOf(post(push("3", "<b>Zeynep Kaya</b> liked your product.", "productId", "7")).contentIntent)
				.getSavedIntent();
		assertEquals(MainView.class.getName(), tap.getComponent().getClassName());
		shown.newIntent(tap);
		waitFor(() -> main.getActiveFragment() instanceof ProductDetailFragment && main.getActiveFragment().getView() != null
				&& "3200 TL".equals(NotificationTest.productPrice(main)));

		// a broadcast: shown in a popup
		shown.newIntent(shadowOf(post(push("4", "Spring sale this weekend")).contentIntent).getSavedIntent());
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertEquals("Spring sale this weekend", ((TextView) popup.findViewById(R.id.messageText)).getText().toString());
	}

	private static Intent push(String type, String pushMessage, String... extras) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("pushType", type);
		push.putExtra("pushMessage", pushMessage);
		// Extras are read in key/value pairs; an odd count throws when extras[i + 1] is read.
		for (int i = 0; i < extras.length; i += 2) {
			push.putExtra(extras[i], extras[i + 1]);
		}
		return push;
	}

	private static void deliver(Intent intent) {
		// The service is created and onHandleIntent is called on the test thread, so its work is
		// done when this returns.
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(intent);
	}

	/** Delivers a push and returns the one status-bar notification it posts. */
	private static Notification post(Intent push) {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Earlier notifications are cleared so the count of 1 covers this push alone.
		manager.cancelAll();
		deliver(push);
		assertEquals(1, shadowOf(manager).size());
		return shadowOf(manager).getAllNotifications().get(0);
	}

	/** Starts SplashScreen with the intent and follows it to MainView with the home grid filled. */
	private MainView open(Intent intent) throws Exception {
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
		// Splash starts MainView later; the intent it starts, extras included, is used to build
		// MainView.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		shown = Robolectric.buildActivity(MainView.class, shadowOf(splash).getNextStartedActivity()).setup();
		final MainView main = shown.get();
		// A home grid with an adapter shows that MainView has loaded its first screen.
		waitFor(() -> homeGrid(main) != null && homeGrid(main).getAdapter() != null);
		return main;
	}
}
