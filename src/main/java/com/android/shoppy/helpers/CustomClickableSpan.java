package com.android.shoppy.helpers;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span that keeps the text colour set by other spans and draws no underline.
 */
public abstract class CustomClickableSpan extends ClickableSpan {

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
