/*
 * Carries a paged customer search; getRequestParams turns the four string fields into query pairs,
 * always in the same order, for a Get or Delete call.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerSearchRequest extends AbstractRequest {

	private String customerId;
	private String searchText;
	/**
	 * Page and page size are kept as strings because BasicNameValuePair takes string values; the
	 * caller formats the numbers.
	 */
	private String page;
	private String pageSize;

	public CustomerSearchRequest(String customerId, String searchText, String page, String pageSize) {
		super();
		this.customerId = customerId;
		this.searchText = searchText;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	public List<NameValuePair> getRequestParams() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("customerId", customerId));
		pairs.add(new BasicNameValuePair("searchText", searchText));
		pairs.add(new BasicNameValuePair("page", page));
		pairs.add(new BasicNameValuePair("pageSize", pageSize));
		return pairs;
	}
}
