// Stand-in for the Facebook SDK's AccessToken: a token string with its expiry date.
package com.facebook;

import java.util.Date;
import java.util.List;

public final class AccessToken {

	private final String token;
	private final Date expires;

	private AccessToken(String token, Date expires) {
		this.token = token;
		this.expires = expires;
	}

	/** lastRefreshTime, accessTokenSource and permissions are accepted but not kept. */
	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
			Date lastRefreshTime, AccessTokenSource accessTokenSource, List<String> permissions) {
		return new AccessToken(accessToken, expirationTime);
	}

	public String getToken() {
		return token;
	}

	public Date getExpires() {
		return expires;
	}
}
