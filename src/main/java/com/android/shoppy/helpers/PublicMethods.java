package com.android.shoppy.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * Shared preference access and screen metrics used across the app.
 */
public class PublicMethods {

	public static final String SP_Facebook_Token = "SP_Facebook_Token";
	public static final String SP_Facebook_Expire = "SP_Facebook_Expire";
	public static final String SP_First_Time = "SP_First_Time";
	public static final String SP_GCM_Token = "SP_GCM_Token";

	// One named file, so Activity and Application contexts see the same values.
	private static final String PREFERENCES_NAME = "shoppy_preferences";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns "" when the key is missing.
	 */
	public static String readFromSharedPreferences(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void saveToSharedPreferences(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void removeFieldSharedPreferences(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}

	/**
	 * Display width in pixels; a null context falls back to the system resources.
	 */
	public static int getScreenWidthInPX(Context context) {
		Resources resources = context == null ? Resources.getSystem() : context.getResources();
		return resources.getDisplayMetrics().widthPixels;
	}
}
