/*
 * Request that carries one product id to delete and turns it into a single form parameter.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeleteProductRequest extends AbstractRequest {

	private String deletedId;

	public DeleteProductRequest(String id) {
		this.deletedId = id;
	}

	public String getId() {
		return deletedId;
	}

	public void setId(String id) {
		this.deletedId = id;
	}

	@Override
	public List<NameValuePair> getRequestParams() {
		// A fresh list is built on each call with one pair named deletedId, so an id changed
		// through setId is the one sent, and a null id is sent as a null value.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("deletedId", deletedId));
		return pairs;
	}

}
