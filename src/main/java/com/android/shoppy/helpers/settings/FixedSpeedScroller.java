/*
 * Makes every scroll last DURATION milliseconds by overriding both startScroll forms and handing
 * the fixed duration to Scroller.
 */
package com.android.shoppy.helpers.settings;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls always last the same time, whatever the distance.
 */
public class FixedSpeedScroller extends Scroller {

	private static final int DURATION = 500;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	/**
	 * The caller's duration is ignored, so a short swipe and a long jump both take 500 ms.
	 */
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
