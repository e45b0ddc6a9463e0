/*
 * Robolectric tests of app start: a plain launch fills the home grid with ten products, and a
 * launch with saved login token-2 restores customer id 2.
 */
package com.android.shoppy;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.android.shoppy.view.activity.MainView;

import org.junit.Test;

public class LaunchTest extends AppTest {

	@Test
	public void launchShowsNearbyProducts() throws Exception {
		MainView main = launch();
		GridView grid = homeGrid(main);
		assertEquals(10, grid.getAdapter().getCount());
	}

	@Test
	public void savedLoginIsRestoredAtLaunch() throws Exception {
		launchSignedIn("token-2");
		assertEquals("2", myId());
	}
}
