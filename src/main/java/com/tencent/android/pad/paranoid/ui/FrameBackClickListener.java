/*
 * Click handler that FrameActivity gives its frame's back button; a tap runs the activity's usual
 * back handling, so overriding onBackPressed changes both.
 */
package com.tencent.android.pad.paranoid.ui;

import android.app.Activity;
import android.view.View;

/** The frame's back button acts as the back key. */
class FrameBackClickListener implements View.OnClickListener {
	final Activity activity;

	FrameBackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
