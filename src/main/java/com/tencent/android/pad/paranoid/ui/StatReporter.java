/*
 * Keeps one integer counter per statistics code in a private preferences file; each report reads
 * the counter, adds one and commits synchronously, with the code's decimal text as key, so code 12
 * is stored under "12".
 */
package com.tencent.android.pad.paranoid.ui;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts how often each statistics code is reported, in the "stat" preferences. */
public class StatReporter {
	private final SharedPreferences prefs;

	public StatReporter(Context context) {
		prefs = context.getSharedPreferences("stat", 0);
	}

	public void report(short code) {
		String key = String.valueOf(code);
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
	}
}
