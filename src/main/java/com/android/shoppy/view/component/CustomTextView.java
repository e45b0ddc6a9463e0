package com.android.shoppy.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.shoppy.R;

/**
 * TextView in one of the app's fonts, chosen with the fontType layout attribute (a FontType).
 */
public class CustomTextView extends TextView {

    /**
     * Font asset per FontType ordinal: default_font, bold, light, medium, regular.
     */
    private static final String[] FONTS = {"fonts/regular.ttf", "fonts/bold.ttf", "fonts/light.ttf",
            "fonts/bold.ttf", "fonts/regular.ttf"};

    public CustomTextView(Context context) {
        super(context);
        setFont(this, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(this, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(this, attrs);
    }

    /**
     * Also used by CustomButton. Without the attribute, default_font is used.
     */
    static void setFont(TextView view, AttributeSet attrs) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.CustomFont);
        int fontType = a.getInt(R.styleable.CustomFont_fontType, 0);
        a.recycle();
        view.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), FONTS[fontType]));
    }
}
