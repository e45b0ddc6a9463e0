/*
 * Empty class which, unlike the other response types here, does not extend AbstractResponse.
 */
package com.android.shoppy.service.call;

public class TestResponse {

}
