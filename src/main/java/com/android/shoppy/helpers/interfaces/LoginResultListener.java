/*
 * Pair of callbacks with no arguments, onSuccess and onFailed, carrying no result data.
 */
package com.android.shoppy.helpers.interfaces;

public interface LoginResultListener{
	void onSuccess();
	void onFailed();
}
