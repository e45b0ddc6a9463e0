package com.android.shoppy.helpers.listeners;

/**
 * Result of a Facebook feed share.
 */
public interface FacebookShareCallback {

	void onSuccess();

	void onError();
}
