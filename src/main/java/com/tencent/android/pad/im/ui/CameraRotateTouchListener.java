/*
 * Handles touches on a CameraActivity rotate button. It shows a pressed background on touch-down.
 * On release, it turns the preview rotation 90 degrees further, wrapping back to 0.
 */
package com.tencent.android.pad.im.ui;

import android.view.MotionEvent;
import android.view.View;

import com.xiaozhu.tencent.android.pad.R;

class CameraRotateTouchListener implements View.OnTouchListener {
	final CameraActivity activity;

	CameraRotateTouchListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.drawable.s0_cam_right1);
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundResource(R.drawable.s0_cam_right0);
			// For example, 270 goes to 0 rather than 360, and 180 goes to 270, so a rotation that
			// starts at 0 stays within 0–270.
			if (activity.rotation >= 270) {
				activity.setPreviewRotation(0, 1);
			} else {
				activity.setPreviewRotation(activity.rotation + 90, 1);
			}
		}

		return true;
	}
}
