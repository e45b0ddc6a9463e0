/*
 * Holds mutable static settings for the app's network access: a debug flag, the updater JSON
 * address, the API base address and a path segment for each API resource. The static block runs
 * once, when the class is first used, and picks the base address from Debug, so changing Debug
 * afterwards does not change API_URL. The resource names are bare segments without slashes, while
 * API_URL ends in a slash.
 */
package com.android.shoppy.helpers;

public class Constants {

    public static boolean Debug = false;
    public static String UPDATER_URL = "https://www.app-host.example/ProductImages/app_updater.json";
    public static String API_URL;
    public static String API_GET_PRODUCTS;
    public static String API_IMAGE;
    public static String API_LOGIN;
    public static String API_SEND_MESSAGE;
    public static String API_SEND_COMMENT;
    public static String API_SEND_LIKE;
    public static String API_CUSTOMER;
    public static String API_PUSH_NOTIFICATION;
    public static String SENDER_ID;

    static {
        API_URL = "https://www.app-host.example/api/";
        if (Debug) {
            API_URL = "https://www.debug-host.example/api/";
        } else {
            API_URL = "https://www.app-host.example/api/";
        }
        API_GET_PRODUCTS = "Product";
        API_IMAGE = "Image";
        API_LOGIN = "Account";
        API_SEND_MESSAGE = "Message";
        API_SEND_COMMENT = "Comment";
        API_SEND_LIKE = "Like";
        API_CUSTOMER = "Customer";
        API_PUSH_NOTIFICATION = "PushNotifications";
        SENDER_ID = "YOUR_GCM_SENDER_ID";
    }

}
