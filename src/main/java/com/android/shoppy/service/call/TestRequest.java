/*
 * Request with no parameters. getRequestParams returns a new empty list on every call, so the call
 * carries no form fields.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class TestRequest extends  AbstractRequest{

	@Override
	public List<NameValuePair> getRequestParams() {
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		
		return list;
	}

}
