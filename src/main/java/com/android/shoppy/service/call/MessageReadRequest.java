/*
 * Request that marks a message as read, sending its id as the single form parameter
 * readedMessageId.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageReadRequest extends AbstractRequest {

	public MessageReadRequest(String readedMessageId) {
		this.readedMessageId = readedMessageId;
	}

	public String getReadedMessageId() {
		return readedMessageId;
	}

	public void setReadedMessageId(String readedMessageId) {
		this.readedMessageId = readedMessageId;
	}

	private String readedMessageId;

	@Override
	public List<NameValuePair> getRequestParams() {
	
		// The list is rebuilt from the field on each call, so setReadedMessageId before sending
		// changes the id that goes out; a null id becomes a null value.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("readedMessageId", readedMessageId));
		return pairs;
	}

}
