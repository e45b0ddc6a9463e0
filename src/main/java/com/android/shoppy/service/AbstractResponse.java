package com.android.shoppy.service;

/**
 * Base of the response objects gson fills from the server's JSON.
 */
public abstract class AbstractResponse {

}
