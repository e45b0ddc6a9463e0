/*
 * Reply to a sent message, exposing a ConversationId string alongside what AbstractResponse
 * carries.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractResponse;

public class SendMessageResponse extends AbstractResponse {
	
	private String ConversationId;

	public String getConversationId() {
		return ConversationId;
	}

	public void setConversationId(String conversationId) {
		ConversationId = conversationId;
	}
	
	
}
