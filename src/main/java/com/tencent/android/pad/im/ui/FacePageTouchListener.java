/*
 * Swallows every touch that lands on the face panel.
 */
package com.tencent.android.pad.im.ui;

import android.view.MotionEvent;
import android.view.View;
/** Touches on the face panel stay there, so they do not reach the chat list behind it. */
class FacePageTouchListener implements View.OnTouchListener {
	final ChatFrameActivity activity;

	FacePageTouchListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// True marks each event as consumed, whatever its action, so nothing under the panel
		// receives it.
		return true;
	}
}
