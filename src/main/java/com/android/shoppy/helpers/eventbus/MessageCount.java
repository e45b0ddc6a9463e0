/*
 * Wraps one Integer count, which may be null, set in the constructor and only read afterwards.
 */
package com.android.shoppy.helpers.eventbus;

public class MessageCount {
	
	private Integer count;
	
	public MessageCount(Integer count) {
		this.count = count;
	}
	
	public Integer getMessageCount() {
		return count;
	}

}
