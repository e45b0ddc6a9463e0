/*
 * Response for a logout call; it adds nothing to AbstractResponse.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractResponse;

public class LogoutResponse extends AbstractResponse {

}
