/*
 * Response that holds the list of Chat entries under Data.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractResponse;

import java.util.ArrayList;
import java.util.List;

public class GetAllChatResponse extends AbstractResponse {
	/**
	 * Data starts as an empty list, so getData returns an empty list rather than null unless
	 * setData is given null.
	 */
	private List<Chat> Data=new ArrayList<Chat>();

	public List<Chat> getData() {
		return Data;
	}

	public void setData(List<Chat> data) {
		this.Data = data;
	}
}
