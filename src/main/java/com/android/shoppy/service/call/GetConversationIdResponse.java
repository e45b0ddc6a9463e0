/*
 * Response type that adds a single ConversationId string to AbstractResponse; the string is null
 * until it is set.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractResponse;

public class GetConversationIdResponse extends AbstractResponse {
	private String ConversationId;

	public String getConversationId() {
		return ConversationId;
	}

	public void setConversationId(String conversationId) {
		this.ConversationId = conversationId;
	}
}
