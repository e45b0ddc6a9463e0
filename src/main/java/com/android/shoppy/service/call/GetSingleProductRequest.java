/*
 * Requests a single product by its id; getRequestParams returns a one-element list holding the
 * productId pair, which the Get or Delete path turns into the query string.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetSingleProductRequest extends AbstractRequest {

	private String productId;

	public GetSingleProductRequest(String productId) {
		super();
		this.productId = productId;
	}

	@Override
	public List<NameValuePair> getRequestParams() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("productId", productId));
		return pairs;
	}
}
