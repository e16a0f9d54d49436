/*
 * Observes touches on the history list without taking them.
 */
package com.tencent.android.pad.im.ui;

import android.view.MotionEvent;
import android.view.View;
/** Touches on the history list keep the list's own handling (scrolling, long press). */
class HistoryTouchListener implements View.OnTouchListener {
	final ChatFrameActivity activity;

	HistoryTouchListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// False leaves every event unconsumed, so the list still scrolls and still gets long
		// presses.
		return false;
	}
}
