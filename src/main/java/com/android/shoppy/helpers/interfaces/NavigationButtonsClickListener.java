/*
 * Single callback, onButtonClick, that says nothing about which button was pressed.
 */
package com.android.shoppy.helpers.interfaces;

public interface NavigationButtonsClickListener {
	void onButtonClick();
}
