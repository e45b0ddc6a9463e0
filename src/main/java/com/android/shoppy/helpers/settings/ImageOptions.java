package com.android.shoppy.helpers.settings;

import com.android.shoppy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Random;

/**
 * Image loader display options. A colour from the image background palette fills the image
 * while it loads, when there is no URL and when loading fails.
 */
public class ImageOptions {

	private static final int[] colors = new int[] { R.color.image_bg_color_1, R.color.image_bg_color_2, R.color.image_bg_color_3, R.color.image_bg_color_4,
			R.color.image_bg_color_5, R.color.image_bg_color_6, R.color.image_bg_color_7, R.color.image_bg_color_8,
			R.color.image_bg_color_9, R.color.image_bg_color_10 };

	private static final Random random = new Random();

	/**
	 * Colour resource id picked by position modulo 10.
	 */
	public static int getRandomColor(int position) {
		return colors[position % colors.length];
	}

	/**
	 * Colour resource id picked at random.
	 */
	public static int getRandomColor() {
		return colors[random.nextInt(colors.length)];
	}

	public static DisplayImageOptions getDisplayOptions(int position) {
		return buildOptions(getRandomColor(position));
	}

	public static DisplayImageOptions getDisplayOptions() {
		return buildOptions(getRandomColor());
	}

	public static DisplayImageOptions getMapDisplayOptions() {
		return buildOptions(R.color.image_bg_color_1);
	}

	private static DisplayImageOptions buildOptions(int colorResId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(colorResId)
				.showImageForEmptyUri(colorResId)
				.showImageOnFail(colorResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
