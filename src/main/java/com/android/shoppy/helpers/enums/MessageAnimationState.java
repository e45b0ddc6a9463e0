/*
 * Two-constant enum, Open and Close, with no fields or methods.
 */
package com.android.shoppy.helpers.enums;

public enum MessageAnimationState {
	Open, Close
}
