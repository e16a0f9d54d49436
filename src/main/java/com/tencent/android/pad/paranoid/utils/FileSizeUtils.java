/*
 * Formats a file's length in binary steps of 1024, with at most one decimal.
 */
package com.tencent.android.pad.paranoid.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtils {

	private static final String[] UNITS = { "B", "KB", "MB", "GB" };

	/** The file's size for people, e.g. "512B", "1.5KB", "2.3MB". */
	public static String formatSize(File file) {
		double size = file.length();
		int unit = 0;
		// The bound stops at GB, so 2048 GB stays "2048GB"; 1536 bytes divides once to 1.5 and
		// shows as "1.5KB"; a missing file has length 0 and shows "0B".
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		return new DecimalFormat("#.#").format(size) + UNITS[unit];
	}
}
