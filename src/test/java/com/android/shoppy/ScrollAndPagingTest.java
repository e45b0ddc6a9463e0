/*
 * Unit tests for two paging helpers. EndlessScrollListener is fed raw scroll positions. It must
 * pass every scroll on, and ask for the next page only when the end is reached and the total
 * differs from the one at the last request. ProductsData must count only the pages that arrive
 * with data, and start over on clear.
 */
package com.android.shoppy;

import static org.junit.Assert.assertEquals;

import com.android.shoppy.helpers.listeners.EndlessScrollListener;
import com.android.shoppy.helpers.settings.ProductsData;
import com.android.shoppy.service.call.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ScrollAndPagingTest extends AppTest {

	@Test
	public void endlessScrollFiresOncePerGrowthNeverWhileEmpty() {
		final List<String> calls = new ArrayList<String>();
		EndlessScrollListener listener = new EndlessScrollListener() {
			@Override
			public void onScroll(int first, int last) {
				calls.add("scroll " + first + "-" + last);
			}

			@Override
			public void onLoadMore(int page, int total) {
				calls.add("load " + page + "/" + total);
			}
		};
		// The arguments follow AbsListView's onScroll (view, first visible, visible count, total),
		// and the listener reports first and first + count: (4, 6, 10) gives "scroll 4-10", and 10
		// reaching the total 10 is the end.
		listener.onScroll(null, 0, 0, 0); // empty list
		listener.onScroll(null, 0, 6, 10); // end not reached
		listener.onScroll(null, 4, 6, 10); // end reached
		listener.onScroll(null, 4, 6, 10); // still 10: waits for growth
		listener.onScroll(null, 8, 6, 14); // grew and end reached
		// The total falls from 14 to 10, and the next end reached asks for page 1 again, so a
		// smaller total counts as a new list rather than growth.
		listener.onScroll(null, 0, 6, 10); // replaced by a shorter list, end not reached
		listener.onScroll(null, 4, 6, 10); // counts again from page 1
		assertEquals(Arrays.asList("scroll 0-0", "scroll 0-6", "scroll 4-10", "load 1/10", "scroll 4-10",
				"scroll 8-14", "load 2/14", "scroll 0-6", "scroll 4-10", "load 1/10"), calls);
	}

	@Test
	public void productsDataCountsArrivedPages() {
		ProductsData data = new ProductsData();
		data.newPage(Arrays.asList(new Product(), new Product()));
		data.newPage(null); // a failed load adds nothing
		data.newPage(Arrays.asList(new Product()));
		// This is 2 pages, not 3, because the null page is not counted, while the products add up
		// to 2 + 1.
		assertEquals(2, data.getPage());
		assertEquals(3, data.getProducts().size());
		data.clearProducts();
		assertEquals(0, data.getPage());
		assertEquals(0, data.getProducts().size());
	}
}
