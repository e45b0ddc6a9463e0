package com.android.shoppy.service;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Base of every request object. Post sends the subclass's fields as JSON; Get and Delete send
 * getRequestParams.
 */
public abstract class AbstractRequest {

	public abstract List<NameValuePair> getRequestParams();
}
