/*
 * Request for the conversation id that links a recipient, a sender and one product. The three ids
 * are stored as strings and sent as three form parameters.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetConversationIdRequest extends AbstractRequest {

	public GetConversationIdRequest(String toId, String fromId,
			String productId) {
		super();
		this.toId = toId;
		this.fromId = fromId;
		this.productId = productId;
	}

	private String toId;
	private String fromId;
	private String productId;

	@Override
	public List<NameValuePair> getRequestParams() {

		// Pairs are built in the fixed order toId, fromId, productId on every call, and any null
		// id is passed through as a null value.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("toId",toId) );
		pairs.add(new BasicNameValuePair("fromId",fromId) );
		pairs.add(new BasicNameValuePair("productId",productId) );
		return pairs;
	}

}
