package com.android.shoppy.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Takes a snapshot of a view and blurs it, for use as a popup background.
 */
public class BlurBuilder {

	// The snapshot is scaled down before blurring, then drawn scaled up by the background.
	private static final float BITMAP_SCALE = 0.25f;
	private static final int BLUR_RADIUS = 4;

	/**
	 * Returns null when there is no view or it has not been laid out yet.
	 */
	public static Bitmap blur(View view) {
		if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
			return null;
		}
		int width = Math.max(1, Math.round(view.getWidth() * BITMAP_SCALE));
		int height = Math.max(1, Math.round(view.getHeight() * BITMAP_SCALE));

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(BITMAP_SCALE, BITMAP_SCALE);
		view.draw(canvas);

		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		boxBlur(pixels, width, height);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * A horizontal then vertical box blur over ARGB pixels.
	 */
	private static void boxBlur(int[] pixels, int width, int height) {
		int[] temp = new int[pixels.length];
		blurPass(pixels, temp, width, height, 1, width);
		blurPass(temp, pixels, height, width, width, 1);
	}

	/**
	 * Blurs lines of `length` pixels spaced `step` apart; `lines` lines start `lineStep` apart.
	 */
	private static void blurPass(int[] in, int[] out, int length, int lines, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++) {
					int p = in[start + k * step];
					a += (p >>> 24);
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					count++;
				}
				out[start + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
			}
		}
	}
}
