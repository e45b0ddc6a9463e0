/*
 * Gson fills Data with the returned products; it starts as an empty list, so a reply without Data
 * gives no products.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractResponse;

import java.util.ArrayList;
import java.util.List;

public class GetProductsResponse extends AbstractResponse {

	private List<Product> Data = new ArrayList<Product>();

	public List<Product> getData() {
		return Data;
	}

	public void setData(List<Product> data) {
		this.Data = data;
	}
}
