package com.belrefen.zhibo.bbb.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a picture file for the chat upload, scaled down by powers of two to at most MAX_SIDE.
 */
public final class ImageUtils {

	private static final int MAX_SIDE = 1024;

	private ImageUtils() {
	}

	/**
	 * @return the bitmap, or null when the file is no picture
	 */
	public static Bitmap loadBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
