/*
 * Ties the tab frame to ChatFrameActivity: each tab carries a MessageSession, and the frame's
 * selection and removal hooks are passed on to the activity.
 */
package com.tencent.android.pad.im.ui;

import android.content.Context;

import com.tencent.qplus.data.MessageSession;
/**
 * The chat window's frame: one tab per session. Selecting a tab switches the window to its session,
 * and closing a tab closes its session.
 */
class ChatTabFrame extends ChatFrame<MessageSession> {
	final ChatFrameActivity activity;

	ChatTabFrame(Context context, ChatFrameActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onSelectionChanged(MessageSession selectedComponent, MessageSession unselectedComponent) {
		// Both sessions are passed so the activity can save the state of the one left and show the
		// one chosen; either may be null.
		activity.switchSession(selectedComponent, unselectedComponent);
	}

	@Override
	protected void onComponentRemoved(MessageSession previousComponent) {
		// Runs after the tab is gone, so the activity closes a session it no longer shows.
		activity.closeSession(previousComponent);
	}
}
