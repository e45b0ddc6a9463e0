// Stand-in for the Facebook SDK's AccessTokenSource: where a token came from.
package com.facebook;

public enum AccessTokenSource {
	FACEBOOK_APPLICATION_NATIVE
}
