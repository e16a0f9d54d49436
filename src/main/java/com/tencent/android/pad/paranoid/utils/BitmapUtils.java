/*
 * Shared BitmapFactory settings; each call builds a fresh Options object, so a caller may change
 * it without affecting others.
 */
package com.tencent.android.pad.paranoid.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	/** Options for decoding thumbnails: 16 bits a pixel is enough for them. */
	public static BitmapFactory.Options getDecodeOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// Dithering softens the colour banding that 16-bit RGB_565 brings to gradients.
		options.inDither = true;
		return options;
	}
}
