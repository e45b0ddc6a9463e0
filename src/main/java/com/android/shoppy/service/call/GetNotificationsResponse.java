/*
 * Response that carries notifications as a list of NotificationMessage under Data, alongside
 * whatever AbstractResponse holds.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.helpers.gcm.NotificationMessage;
import com.android.shoppy.service.AbstractResponse;

import java.util.ArrayList;
import java.util.List;

public class GetNotificationsResponse extends AbstractResponse {

	/**
	 * Starts as an empty list, so callers get an empty list rather than null when nothing is set;
	 * setData replaces the list reference itself.
	 */
	private List<NotificationMessage> Data = new ArrayList<NotificationMessage>();

	/**
	 * @return the data
	 */
	public List<NotificationMessage> getData() {
		return Data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(List<NotificationMessage> data) {
		Data = data;
	}
}
