/*
 * Request for a user's notifications, sending the user id as the one form parameter userId.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetNotificationsRequest extends AbstractRequest {
	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public GetNotificationsRequest(String userId) {
		this.userId = userId;
	}

	@Override
	public List<NameValuePair> getRequestParams() {
		// A new list is built on each call, so calling setUserId after construction changes the
		// parameter that is sent next.
		List<NameValuePair> pair = new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair("userId", userId));
		return pair;
	}

}
