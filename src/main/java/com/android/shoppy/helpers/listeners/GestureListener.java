package com.android.shoppy.helpers.listeners;

/**
 * Callbacks for horizontal swipes and taps on a row.
 */
public interface GestureListener {

	void onRightToLeftSwipe();

	void onLeftToRightSwipe();

	void onClick();
}
