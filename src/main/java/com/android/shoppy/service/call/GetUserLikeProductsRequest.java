/*
 * Paged request for the products a given customer has liked. It sends the customer id, page and
 * page size as three form parameters.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUserLikeProductsRequest extends AbstractRequest {

	private String likedCustomerId;
	private String page;
	private String pageSize;

	/**
	 * All three values are strings passed through unchanged, and no paging number is checked or
	 * converted here.
	 */
	public GetUserLikeProductsRequest(String likedCustomerId, String page,
			String pageSize) {
		super();
		this.likedCustomerId = likedCustomerId;
		this.page = page;
		this.pageSize = pageSize;
	}

	public String getLikedCustomerId() {
		return likedCustomerId;
	}

	public void setLikedCustomerId(String likedCustomerId) {
		this.likedCustomerId = likedCustomerId;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public List<NameValuePair> getRequestParams() {
		// Pairs are built in the order likedCustomerId, page, pageSize. There is no "0" fallback
		// as in GetProductsRequest, so any null becomes a null parameter value.
		List<NameValuePair> likePairs = new ArrayList<NameValuePair>();

		likePairs.add(new BasicNameValuePair("likedCustomerId",
				likedCustomerId));
		likePairs.add(new BasicNameValuePair("page", page));
		likePairs.add(new BasicNameValuePair("pageSize", pageSize));

		return likePairs;
	}
}
