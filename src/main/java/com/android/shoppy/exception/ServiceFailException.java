/*
 * Checked exception with only the default no-argument constructor and no fields.
 */
package com.android.shoppy.exception;

public class ServiceFailException extends Exception {

}
