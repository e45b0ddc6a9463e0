package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendPushRequest extends AbstractRequest {

	/**
	 * Only the sendPush flag tells this call apart from logout, which hits the same operation
	 * with no parameters.
	 */
	@Override
	public List<NameValuePair> getRequestParams() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("sendPush", "true"));
		return pairs;
	}
}
