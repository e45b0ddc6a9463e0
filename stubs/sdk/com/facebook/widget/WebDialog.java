// Stand-in for the Facebook SDK's WebDialog feed dialog: shows the post's text and, once shown,
// reports the post as published (a Bundle with "post_id" = "<access token>_<n>", error null).
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	private static int postCount = 0;

	private final Session session;
	private OnCompleteListener onCompleteListener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Session session;
		private final Bundle parameters;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			// As in the SDK, posting needs an open session.
			if (!session.isOpened()) {
				throw new FacebookException("Attempted to use a Session that was not open.");
			}
			this.context = context;
			this.session = session;
			this.parameters = parameters;
		}

		public WebDialog build() {
			return new WebDialog(context, session, parameters);
		}
	}

	private WebDialog(Context context, Session session, Bundle parameters) {
		super(context);
		this.session = session;
		TextView text = new TextView(context);
		text.setText(parameters.getString("name") + "\n" + parameters.getString("caption") + "\n"
				+ parameters.getString("description") + "\n" + parameters.getString("link"));
		setContentView(text);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		onCompleteListener = listener;
	}

	@Override
	public void show() {
		super.show();
		postCount++;
		Bundle values = new Bundle();
		values.putString("post_id", session.getAccessToken() + "_" + postCount);
		if (onCompleteListener != null) {
			onCompleteListener.onComplete(values, null);
		}
	}
}
