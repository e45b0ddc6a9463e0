/*
 * Carries a text search tied to the caller's location, with paging, as six string parameters. The
 * values are stored at construction and emitted by getRequestParams in a fixed order.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchRequest extends AbstractRequest {

	private String customerId;
	private String searchText;
	private String latitude;
	/**
	 * Spelled longtitude, and the same spelling is used as the parameter key, while
	 * PostProductRequest sends Longitude.
	 */
	private String longtitude;
	private String page;
	private String pageSize;

	/**
	 * page and pageSize are passed through as given, without checks.
	 */
	public SearchRequest(String customerId, String searchText, String latitude,
	  String longtitude, String page, String pageSize) {

		this.customerId = customerId;
		this.searchText = searchText;
		this.latitude = latitude;
		this.longtitude = longtitude;
		this.page = page;
		this.pageSize = pageSize;
	}

	/**
	 * Returns a new list on each call. Nothing is parsed or validated, so numbers stay exactly as
	 * the caller formatted them.
	 */
	@Override
	public List<NameValuePair> getRequestParams() {

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("customerId",customerId));
		list.add(new BasicNameValuePair("searchText",searchText));
		list.add(new BasicNameValuePair("latitude",latitude));
		list.add(new BasicNameValuePair("longtitude",longtitude));
		list.add(new BasicNameValuePair("page",page));
		list.add(new BasicNameValuePair("pageSize",pageSize));
		
		return list;
	}
}
