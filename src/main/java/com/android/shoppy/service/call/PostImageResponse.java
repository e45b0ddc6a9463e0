/*
 * Response that adds one ImageUrl string to AbstractResponse; the string is null until set.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractResponse;

public class PostImageResponse extends AbstractResponse {

	private String ImageUrl;

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.ImageUrl = imageUrl;
	}
}
