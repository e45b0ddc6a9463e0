/*
 * Holds the app's custom permission name strings as constants, grouped in a nested permission
 * class.
 */
package com.android.shoppy;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.android.shoppy.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.android.shoppy.permission.MAPS_RECEIVE";
    }
}
