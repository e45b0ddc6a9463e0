package com.android.shoppy.helpers.listeners;

/**
 * Progress of a background service call. The data passed on finish depends on the service.
 */
public interface ServiceStateListener {

	void onServiceStarted();

	void onServiceFinished(Object data);

	void onServiceFailed();
}
