/*
 * Packs a customer's comment on a product into five form parameters: three from the constructor
 * and two fixed defaults.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendProductCommentRequest extends AbstractRequest {

	/**
	 * Id and CreateDate have no setters, so every request sends these preset values. The comment
	 * argument is stored in Text.
	 */
	private String Id = "0";
	private String CustomerId;
	private String ProductId;
	private String Text;
	private String CreateDate = "2015-04-09T20:03:43.652836+03:00";

	public SendProductCommentRequest(String customerId, String productId,
	  String comment) {

		CustomerId = customerId;
		ProductId = productId;
		Text = comment;
	}

	@Override
	public List<NameValuePair> getRequestParams() {

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		// A new list is built on each call, with the keys in this order.
		list.add(new BasicNameValuePair("Id", Id));
		list.add(new BasicNameValuePair("CustomerId", CustomerId));
		list.add(new BasicNameValuePair("ProductId", ProductId));
		list.add(new BasicNameValuePair("Text", Text));
		list.add(new BasicNameValuePair("CreateDate", CreateDate));

		return list;
	}
}
