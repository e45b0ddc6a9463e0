// Stand-in for the Facebook SDK's Session: a plain sign-in with no Facebook server. Opening for
// read signs in at once with the access token taken from the system property
// "facebook.accessToken" (default "token-1"), so a run can sign in as different users.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.List;

public class Session {

	public static final String TOKEN_PROPERTY = "facebook.accessToken";
	public static final String DEFAULT_TOKEN = "token-1";
	// Lifetime of a newly issued token: 60 days.
	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private Date expirationDate;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		// Every permission asked for is granted, so the list is not kept.
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	/** Null until a session was set active. */
	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSessionWithAccessToken(Context context, AccessToken accessToken,
			StatusCallback callback) {
		Session session = new Builder(context).build();
		setActiveSession(session);
		session.open(accessToken.getToken(), accessToken.getExpires(), callback);
		return session;
	}

	/** Signs in at once: no login UI, the token comes from the "facebook.accessToken" property. */
	public void openForRead(OpenRequest openRequest) {
		open(System.getProperty(TOKEN_PROPERTY, DEFAULT_TOKEN),
				new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS), openRequest.callback);
	}

	private void open(String token, Date expires, StatusCallback callback) {
		accessToken = token;
		expirationDate = expires;
		state = SessionState.OPENED;
		if (callback != null) {
			callback.call(this, state, null);
		}
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		expirationDate = null;
		state = SessionState.CLOSED;
	}

	/** No login activity is ever started by this stand-in, so no result belongs to it. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
