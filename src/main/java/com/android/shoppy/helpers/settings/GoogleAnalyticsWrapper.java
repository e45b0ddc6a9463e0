// Analytics service stand-in: no analytics service is used here, so init does nothing.
package com.android.shoppy.helpers.settings;

import android.content.Context;

public class GoogleAnalyticsWrapper {

	public static void init(Context context) {
	}
}
