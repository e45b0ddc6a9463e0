/*
 * Response that holds a product's comments as a list of Comment objects under Data.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractResponse;

import java.util.ArrayList;
import java.util.List;

public class GetProductCommentResponse extends AbstractResponse {
	/**
	 * Initialised empty, so a response with no comments gives an empty list rather than null.
	 */
	private List<Comment> Data=new ArrayList<Comment>();

	public List<Comment> getData() {
		return Data;
	}

	public void setData(List<Comment> data) {
		this.Data = data;
	}
}
