/*
 * Requests one page of chat detail by conversationId alone, instead of the sender, receiver and
 * product that GetChatDetailRequest takes; the three fields become query pairs in declaration
 * order.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetChatDetailWithMessageIdRequest extends AbstractRequest {

	private String conversationId;
	private String page;
	private String pageSize;

	/**
	 * Page and page size are strings passed through as given, so the caller supplies them already
	 * formatted.
	 */
	public GetChatDetailWithMessageIdRequest(String conversationId, String page, String pageSize) {
		super();
		this.conversationId = conversationId;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	public List<NameValuePair> getRequestParams() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("conversationId", conversationId));
		pairs.add(new BasicNameValuePair("page", page));
		pairs.add(new BasicNameValuePair("pageSize", pageSize));
		return pairs;
	}
}
