/*
 * Handles touches on a CameraActivity button. It swaps the button's pressed and released
 * backgrounds. On release, it closes the activity unless the activity's mode is 1; in mode 1 it
 * opens an image content picker with request code 2.
 */
package com.tencent.android.pad.im.ui;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.xiaozhu.tencent.android.pad.R;

class CameraPickTouchListener implements View.OnTouchListener {
	final CameraActivity activity;

	CameraPickTouchListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.drawable.s0_cancelshot_button1);
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundResource(R.drawable.s0_cancelshot_button0);
			// Any mode other than 1 ends the activity here, so the picker is never opened.
			if (activity.mode != 1) {
				activity.finish();
				return false;
			}
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			activity.startActivityForResult(intent, 2);
		}

		return true;
	}
}
