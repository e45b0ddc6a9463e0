/*
 * Three positional constants, Left, Center and Right, with no fields or methods.
 */
package com.android.shoppy.helpers.enums;

public enum TabBarButtonState {
	Left,Center,Right
}
