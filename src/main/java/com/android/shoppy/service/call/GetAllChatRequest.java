/*
 * Asks for one page of a receiver's chats; getRequestParams turns receiverId, page and pageSize
 * into query pairs in that order.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetAllChatRequest extends AbstractRequest {

	private String receiverId;
	/**
	 * Page numbers are carried as strings because BasicNameValuePair takes only string values, so
	 * callers convert their counters first.
	 */
	private String page;
	private String pageSize;

	public GetAllChatRequest(String receiverId, String page, String pageSize) {
		super();
		this.receiverId = receiverId;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	public List<NameValuePair> getRequestParams() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("receiverId", receiverId));
		pairs.add(new BasicNameValuePair("page", page));
		pairs.add(new BasicNameValuePair("pageSize", pageSize));
		return pairs;
	}
}
