/*
 * Reply type for unliking a product, with no members added to AbstractResponse.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractResponse;

public class UnlikeProductResponse extends AbstractResponse {

}
