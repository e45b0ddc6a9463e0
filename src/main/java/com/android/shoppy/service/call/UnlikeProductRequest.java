/*
 * Names a customer and a product for an unlike call and sends both as query pairs called
 * CustomerId and ProductId, capitalised, unlike the other requests' keys.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UnlikeProductRequest extends AbstractRequest {

	private String CustomerId;
	private String ProductId;

	/**
	 * Customer id comes first, then product id.
	 */
	public UnlikeProductRequest(String CustomerId, String ProductId) {
		super();
		this.CustomerId = CustomerId;
		this.ProductId = ProductId;
	}

	@Override
	public List<NameValuePair> getRequestParams() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("CustomerId", CustomerId));
		pairs.add(new BasicNameValuePair("ProductId", ProductId));
		return pairs;
	}
}
