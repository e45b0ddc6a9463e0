package com.android.shoppy.helpers.listeners;

import android.widget.AbsListView;

/**
 * Reports every scroll as (first visible, first visible + visible count) and asks for the next
 * page once the end of the list is reached. It fires once per growth of the list, never while the
 * list is empty, and counts its own pages: the first call passes 1.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	// Item count when onLoadMore last fired; the next call waits until the list grows past it.
	private int previousTotalItemCount = 0;
	private int currentPage = 0;

	public abstract void onScroll(int firstVisibleItem, int lastVisibleItem);

	public abstract void onLoadMore(int page, int totalItemsCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		onScroll(firstVisibleItem, firstVisibleItem + visibleItemCount);

		// The list was cleared or replaced by a shorter one: start again as a new listener would.
		if (totalItemCount < previousTotalItemCount) {
			previousTotalItemCount = 0;
			currentPage = 0;
		}

		if (totalItemCount > previousTotalItemCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
			previousTotalItemCount = totalItemCount;
			currentPage++;
			onLoadMore(currentPage, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
