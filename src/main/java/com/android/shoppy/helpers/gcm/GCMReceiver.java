package com.android.shoppy.helpers.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {

	/* Same as the name of the intent service GCMIntentService */
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		// Must equal the fully qualified name of GCMIntentService. Moving or renaming that class
		// stops delivery.
		return "com.android.shoppy.helpers.gcm.GCMIntentService";
	}
}
