/*
 * Handles GCM callbacks through GCMBaseIntentService, which is built with Constants.SENDER_ID. A
 * new registration id is handed to the ShoppyApplication singleton. Each incoming message with a
 * pushType extra is copied into a NotificationMessage, and pushType decides which extras are read.
 * If that object has a pushMessage, a status bar notification is posted. Tapping it opens MainView
 * when a running task has one of this app's activities on top, and SplashScreen otherwise. The
 * message rides along as the "notification" extra, and the default notification sound plays
 * afterwards.
 */
package com.android.shoppy.helpers.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import com.android.shoppy.R;
import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.SplashScreen;
import com.android.shoppy.helpers.Constants;
import com.android.shoppy.view.activity.MainView;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

	public static final int NOTIFICATION_ID = 237;

	/**
	 * The sender id goes to the base class, which uses it when registering with GCM.
	 */
	public GCMIntentService() {
		super(Constants.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d("Notification", "GCM Registered");
		ShoppyApplication.getInstance().setGCMRegisterationId(context,
				registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d("Notification", "GCM Unregistered");
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			/* if required unregister from server */
		}
	}

	@Override
	protected void onMessage(Context context, Intent data) {
		Log.d("Notification", "Message received");
		// Intents without data or a pushType are dropped here, so createNotificationObject can
		// call equals on pushType without a null check.
		if (data == null || data.getStringExtra("pushType") == null) {
			return;
		}
		NotificationMessage notification = createNotificationObject(data);
		// An unknown pushType still yields an object, but nothing is shown without a pushMessage,
		// since generateNotification passes that text to Html.fromHtml.
		if (notification != null && notification.getPushMessage() != null) {
			generateNotification(context, notification);
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {

	}

	@Override
	public void onError(Context context, String errorId) {
		Log.d("Notification", "GCM Error");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * pushMessage is always copied, then pushType picks the rest. Type 1 adds message, names,
	 * product, user and conversation data. Type 2 adds names, productId and message. Type 3 adds
	 * names and productId. Type 4 reuses pushMessage as message. Any other value leaves pushType
	 * at its default of 0.
	 */
	private NotificationMessage createNotificationObject(Intent data) {
		NotificationMessage msg = new NotificationMessage();
		msg.setPushMessage(data.getStringExtra("pushMessage"));
		if (data.getStringExtra("pushType").equals("1")) {
			msg.setMessage(data.getStringExtra("message"));
			msg.setPushType(1);
			msg.setUsername(data.getStringExtra("username"));
			msg.setUserSurname(data.getStringExtra("userSurname"));
			msg.setProductId(data.getStringExtra("productId"));
			msg.setProductImage(data.getStringExtra("productImage"));
			msg.setUserId(data.getStringExtra("userId"));
			msg.setUserImage(data.getStringExtra("userImage"));
			msg.setConversationId(data.getStringExtra("conversationId"));
		} else if (data.getStringExtra("pushType").equals("2")) {
			msg.setPushType(2);
			msg.setUsername(data.getStringExtra("username"));
			msg.setUserSurname(data.getStringExtra("userSurname"));
			msg.setProductId(data.getStringExtra("productId"));
			msg.setMessage(data.getStringExtra("message"));
		} else if (data.getStringExtra("pushType").equals("3")) {
			msg.setPushType(3);
			msg.setUsername(data.getStringExtra("username"));
			msg.setUserSurname(data.getStringExtra("userSurname"));
			msg.setProductId(data.getStringExtra("productId"));
		} else if (data.getStringExtra("pushType").equals("4")) {
			msg.setPushType(4);
			msg.setMessage(data.getStringExtra("pushMessage"));
		}
		return msg;
	}

	/**
	 * Any failure, including a null Ringtone, is logged and swallowed, so the notification already
	 * posted stays.
	 */
	private void tryPlayRingtone() {
		try {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
					notification);
			r.play();
		} catch (Exception e) {
			Log.e("GCMBaseIntentService", "failed to play notification ringtone");
		}
	}

	/**
	 * Only index 0 of the task list is compared with this package, ignoring case, so the list must
	 * be non-empty.
	 */
	public boolean isInForeground(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = mActivityManager
				.getRunningTasks(Integer.MAX_VALUE);
		if (tasks.get(0).topActivity.getPackageName()
				.equalsIgnoreCase(context.getPackageName()))
			return true;
		else
			return false;
	}

	/**
	 * The task query is capped at the number of running app processes, so 12 processes ask for at
	 * most 12 tasks.
	 */
	public boolean isApplicationRunningBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(am
				.getRunningAppProcesses().size());
		// true if any running task has one of this app's activities on top
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (task.topActivity.getPackageName().equals(
					context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Up to 100 tasks are fetched but only the first is checked. The result is true when its top
	 * activity belongs to another package, and false when it is this app's or the list is empty.
	 */
	public boolean isApplicationSentToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	private void generateNotification(Context context,
			NotificationMessage notification) {
		// Math.random() times 10000, cast to int, gives 0 to 9999. Separate pushes get separate
		// notifications and request codes, but two pushes that draw the same id replace each
		// other.
		int notificationId = (int) (Math.random() * 10000);
		Notification mNotification = new Notification(R.drawable.app_icon,
				Html.fromHtml(notification.getPushMessage()),
				System.currentTimeMillis());

		// Auto-cancel removes the notification once tapped, and the lights follow the device
		// default.
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotification.defaults |= Notification.DEFAULT_LIGHTS;

		Intent intent;
		// With an app task present, the tap goes straight to MainView and the notification service
		// is started; otherwise the app starts through SplashScreen.
		if (isApplicationRunningBackground(context)) {
			intent = new Intent(context, MainView.class);
			ShoppyApplication.getInstance().startNotificationService();
		} else {
			intent = new Intent(context, SplashScreen.class);
		}

		// The whole message travels as a Parcelable, so the field order in its writeToParcel
		// decides what the opened activity reads back.
		intent.putExtra("notification", notification);

		// Flags of 0 return an existing PendingIntent with a matching request code and its old
		// extras, which the random request code makes unlikely.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				notificationId, intent, 0);
		mNotification.setLatestEventInfo(context,
				context.getString(R.string.app_name),
				Html.fromHtml(notification.getPushMessage()), contentIntent);
		mNotification.contentIntent = contentIntent;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notificationId, mNotification);
		// The sound plays separately because the defaults set above include only the lights.
		tryPlayRingtone();
	}
}
