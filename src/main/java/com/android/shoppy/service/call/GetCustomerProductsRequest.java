/*
 * Paged request for one customer's products. The customer id, page and page size are kept as
 * strings and sent as three form parameters.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCustomerProductsRequest extends AbstractRequest {

	private String myCustomerId;
	private String page;
	private String pageSize;

	/**
	 * Page and pageSize are strings, so nothing here checks or converts them; whatever text is
	 * passed in is sent as it is.
	 */
	public GetCustomerProductsRequest(String myCustomerId, String page, String pageSize) {
		super();
		this.myCustomerId = myCustomerId;
		this.page = page;
		this.pageSize = pageSize;
	}

	public String getMyCustomerId() {
		return myCustomerId;
	}

	public void setMyCustomerId(String mCustomerId) {
		this.myCustomerId = mCustomerId;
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

		// Unlike GetProductsRequest, no field falls back to "0", so a null becomes a null
		// parameter value. Example: ("12", "1", "20") gives myCustomerId=12, page=1 and
		// pageSize=20, in that order.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
		pairs.add(new BasicNameValuePair("myCustomerId", myCustomerId));
		pairs.add(new BasicNameValuePair("page", page));
		pairs.add(new BasicNameValuePair("pageSize", pageSize));
		
		return pairs;
	}
	
	

}
