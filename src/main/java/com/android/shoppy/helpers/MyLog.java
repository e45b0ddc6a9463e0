/*
 * Logs at INFO only when that level is loggable for the tag, after cutting tags longer than 22
 * characters to 22.
 */
package com.android.shoppy.helpers;

import android.text.TextUtils;
import android.util.Log;

public class MyLog {

	public static void i(String tag, String msg) {
		if (!TextUtils.isEmpty(tag) && tag.length() > 22) {
			tag = tag.substring(0, 22);
		}
		if (Log.isLoggable(tag, Log.INFO)) {
			Log.i(tag, msg);
		}
	}
}
