package com.android.shoppy.exception;

/**
 * Api kurum içi isteklerin oturumu geçerli mi değil mi kontrol eder
 */
public class SessionNotFoundException extends Exception {

    /**
     * Fixed serialization id, distinct from the one in NoInternetConnectionException.
     */
    private static final long serialVersionUID = 100000L;

    public SessionNotFoundException(String message) {
        super(message);
    }

}
