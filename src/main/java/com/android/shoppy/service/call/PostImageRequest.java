/*
 * Request that holds a product id as an int and an image string, the constructor argument named
 * base64, for an image post.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class PostImageRequest extends AbstractRequest {

	private int ProductId;
	private String Image;

	public PostImageRequest(int product_id, String base64) {
		super();
		this.ProductId = product_id;
		this.Image = base64;
	}

	public int getProductId() {
		return ProductId;
	}

	public void setProductId(int product_id) {
		this.ProductId = product_id;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String data) {
		Image = data;
	}

	@Override
	public List<NameValuePair> getRequestParams() {
		// The returned list stays empty; ProductId and Image can be reached only through their
		// getters, not as form pairs.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// no data
		return pairs;
	}

}
