/*
 * Touch listener on the chat list that closes the face grid and the soft keyboard whenever the
 * list is touched.
 */
package com.tencent.android.pad.im.ui;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.android.pad.paranoid.utils.DialogUtils;
/** Touching the chat list closes the face grid and the soft keyboard; the list still scrolls. */
class ChatListTouchListener implements View.OnTouchListener {
	final ChatFrameActivity activity;

	ChatListTouchListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		activity.faceGridPage.setVisibility(View.GONE);
		DialogUtils.hideSoftInput(activity, activity.msgEditor);
		// Returning false leaves the event unconsumed, so the list still gets it and can scroll or
		// take clicks.
		return false;
	}
}
