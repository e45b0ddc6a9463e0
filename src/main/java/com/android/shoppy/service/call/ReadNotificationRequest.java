/*
 * Wraps a single notification id into the one-pair parameter list used to mark that notification
 * as read.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReadNotificationRequest extends AbstractRequest {

	private String readedPushId;

	public ReadNotificationRequest(String id) {
		this.readedPushId = id;
	}

	public String getReadedPushId() {
		return readedPushId;
	}

	public void setReadedPushId(String readedPushId) {
		this.readedPushId = readedPushId;
	}

	@Override
	public List<NameValuePair> getRequestParams() {

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		// The setter can replace readedPushId after construction, and whatever it holds when this
		// runs is what gets sent.
		list.add(new BasicNameValuePair("readedPushId", readedPushId));

		return list;
	}

}
