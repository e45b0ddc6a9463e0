/*
 * Holds one chat's Message list under Data and starts it empty; it does not extend
 * AbstractResponse.
 */
package com.android.shoppy.service.call;

import java.util.ArrayList;
import java.util.List;

public class GetChatDetailResponse {
	private List<Message> Data=new ArrayList<Message>();

	public List<Message> getData() {
		return Data;
	}

	public void setData(List<Message> data) {
		this.Data = data;
	}
	
}
