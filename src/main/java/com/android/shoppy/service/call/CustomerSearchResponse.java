/*
 * Gson fills TotalCount and CustomerList from matching JSON keys; the list starts empty, so a
 * reply without CustomerList gives an empty list.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractResponse;

import java.util.ArrayList;
import java.util.List;

public class CustomerSearchResponse extends AbstractResponse {

	private String TotalCount;
	private List<Customer> CustomerList = new ArrayList<Customer>();

	public String getTotalCount() {
		return TotalCount;
	}

	public List<Customer> getCustomerList() {
		return CustomerList;
	}
}
