package com.android.shoppy.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button in one of the app's fonts, chosen like CustomTextView's with the fontType attribute.
 */
public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
        CustomTextView.setFont(this, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomTextView.setFont(this, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomTextView.setFont(this, attrs);
    }
}
