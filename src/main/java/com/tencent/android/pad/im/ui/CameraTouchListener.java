/*
 * Touch handler for a CameraActivity button: it swaps the button's background between two
 * drawables while pressed and, on release, turns the activity's preview rotation back by 90
 * degrees.
 */
package com.tencent.android.pad.im.ui;

import android.view.MotionEvent;
import android.view.View;

import com.xiaozhu.tencent.android.pad.R;

class CameraTouchListener implements View.OnTouchListener {

	final CameraActivity activity;

	CameraTouchListener(CameraActivity activity) {
		this.activity = activity;
	}

	/**
	 * On release, rotates to rotation minus 90; values below 90 wrap to 270, e.g. 180 to 90, 0
	 * to 270.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.drawable.s0_cam_left1);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundResource(R.drawable.s0_cam_left0);
			if (activity.rotation >= 90) {
				activity.setPreviewRotation(activity.rotation - 90, -1);
			} else
				activity.setPreviewRotation(270, -1);
		}
		// Consuming every event, DOWN included, keeps the UP of the same gesture coming to this
		// listener.
		return true;
	}

}
