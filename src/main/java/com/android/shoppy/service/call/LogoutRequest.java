/*
 * Logout request that sends no form parameters.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class LogoutRequest extends AbstractRequest {

	@Override
	public List<NameValuePair> getRequestParams() {
		// Returns a new empty list rather than null, so code that walks the parameters needs no
		// null check.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		return pairs;
	}
}
