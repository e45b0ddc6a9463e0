/*
 * Reply to a product post, adding a numeric ProductId to what AbstractResponse carries.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractResponse;

public class PostProductResponse extends AbstractResponse {

	private int ProductId;

	public int getProductId() {
		return ProductId;
	}

	public void setProductId(int productId) {
		ProductId = productId;
	}
	
	
	
}
