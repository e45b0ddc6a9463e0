/*
 * Request that marks one product as sold, sending its id as the form parameter soldProductId.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MarkAsSoldProductRequest extends AbstractRequest {

	private String soldProductId;

	public MarkAsSoldProductRequest(String id) {
		this.soldProductId = id;
	}

	public String getId() {
		return soldProductId;
	}

	public void setId(String id) {
		this.soldProductId = id;
	}

	@Override
	public List<NameValuePair> getRequestParams() {
		// getId and setId read and write soldProductId. The list is rebuilt from that field on
		// each call, and a null id is sent as a null value.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("soldProductId", soldProductId));
		return pairs;
	}

}
