/*
 * Enum holding five font constants: default_font, bold, light, medium and regular.
 */
package com.android.shoppy.helpers.enums;

public enum FontType {
	default_font, bold, light,medium, regular;
}
