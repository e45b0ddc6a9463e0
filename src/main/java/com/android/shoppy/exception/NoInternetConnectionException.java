package com.android.shoppy.exception;

/**
 * Service işlemleri için internet bağlantısı mevcut mu mevcut değil mi kontrol eder
 */
public class NoInternetConnectionException extends Exception {
    /**
     * Fixed serialization id keeps serialized instances compatible between builds.
     */
    private static final long serialVersionUID = 1000001L;

    public NoInternetConnectionException(String message) {
        super(message);
    }

}
