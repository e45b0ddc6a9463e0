/*
 * Callback contract for scroll start and end, first visible index, and up or down direction
 * changes.
 */
package com.android.shoppy.helpers.interfaces;

public interface ListViewScrollListener {

	void onStartOfScroll();

	void onEndOfScroll();

	void onScroll(int indexOfFirstVisibleItem);

	void onScrollDirectionChange(boolean isDirectionUp);
}
