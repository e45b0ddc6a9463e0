/*
 * Immutable pair of an image Uri and an integer order, set once in the constructor.
 */
package com.android.shoppy.helpers;

import android.net.Uri;

public class ImageStruct {

    private Uri uri;
    private int order;

    public ImageStruct(Uri uri,int order) {
        this.uri = uri;
        this.order = order;
    }

    public Uri getUri(){
        return uri;
    }

    public int getOrder(){
        return order;
    }
}
