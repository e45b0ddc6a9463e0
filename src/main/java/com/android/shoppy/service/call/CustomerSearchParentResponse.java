/*
 * Wraps one CustomerSearchResponse in a Data field; unlike most response types here, it does not
 * extend AbstractResponse.
 */
package com.android.shoppy.service.call;

public class CustomerSearchParentResponse {
	private CustomerSearchResponse Data;

	public CustomerSearchResponse getData() {
		return Data;
	}

	public void setData(CustomerSearchResponse data) {
		this.Data = data;
	}
}
