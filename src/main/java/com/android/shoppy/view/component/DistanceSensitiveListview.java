/*
 * Turns list scroll callbacks into higher-level events for a ListViewScrollListener: an
 * end-of-list signal, a position count on every scroll, and a direction change found by comparing
 * first visible positions between scroll-state changes. Events arrive only while this view is the
 * list's registered scroll listener.
 */
package com.android.shoppy.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.shoppy.helpers.interfaces.ListViewScrollListener;

public class DistanceSensitiveListview extends ListView implements AbsListView.OnScrollListener {

	private ListViewScrollListener listener;
	private boolean mIsScrollingUp = false;
	/**
	 * First visible position seen at the previous scroll-state change; starts at 0.
	 */
	private int mLastFirstVisibleItem;

	public DistanceSensitiveListview(Context context) {
		super(context);
	}

	public DistanceSensitiveListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DistanceSensitiveListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	public ListViewScrollListener getListener() {
		return listener;
	}

	public void setListener(ListViewScrollListener listener) {
		this.listener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The sum is one past the last visible position. Example: first 10, visible 5, total 15
		// gives 16 > 15, so the end is reported.
		if(firstVisibleItem+1+ visibleItemCount > totalItemCount) {
			 listener.onEndOfScroll();
		}
		listener.onScroll(firstVisibleItem+1+visibleItemCount);
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (listener != null) {
			if (view.getId() == this.getId()) {
				final int currentFirstVisibleItem = this.getFirstVisiblePosition();
				// Only a change in first visible position counts; an equal position leaves the
				// direction as it was and fires nothing.
				if (currentFirstVisibleItem > mLastFirstVisibleItem) {
					if (mIsScrollingUp) {
						listener.onScrollDirectionChange(false);
					}
					mIsScrollingUp = false;
				} else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
					if (!mIsScrollingUp) {
						listener.onScrollDirectionChange(true);
					}
					mIsScrollingUp = true;
				}
				mLastFirstVisibleItem = currentFirstVisibleItem;
			}
		}
	}
}
