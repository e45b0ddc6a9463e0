/*
 * Response that carries one Product under Data; the field is null until set.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractResponse;

public class GetSingleProductResponse extends AbstractResponse {

	private Product Data;

	public Product getData() {
		return Data;
	}

	public void setData(Product data) {
		this.Data = data;
	}
}
