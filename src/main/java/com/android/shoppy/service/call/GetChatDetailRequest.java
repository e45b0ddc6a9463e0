/*
 * Requests one page of chat detail identified by a sender, a receiver and a product;
 * getRequestParams emits the five string fields as query pairs in declaration order.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetChatDetailRequest extends AbstractRequest {

	private String senderId;
	private String receiverId;
	private String productId;
	private String page;
	private String pageSize;

	/**
	 * Argument order is sender, receiver, product, page, page size; all are strings, so a swapped
	 * pair still compiles but queries a different chat.
	 */
	public GetChatDetailRequest(String senderId, String receiverId, String productId, String page, String pageSize) {
		super();
		this.senderId = senderId;
		this.receiverId = receiverId;
		this.productId = productId;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	public List<NameValuePair> getRequestParams() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("senderId", senderId));
		pairs.add(new BasicNameValuePair("receiverId", receiverId));
		pairs.add(new BasicNameValuePair("productId", productId));
		pairs.add(new BasicNameValuePair("page", page));
		pairs.add(new BasicNameValuePair("pageSize", pageSize));
		return pairs;
	}
}
