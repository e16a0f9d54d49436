/*
 * Passes the chat list's name lookups on to the chat window, so every row names a sender the same
 * way the window does.
 */
package com.tencent.android.pad.im.ui;

import com.tencent.android.pad.display.adapter.ChatMessageAdapter;
/** Gives the chat list the names the window knows for the senders. */
class ChatAdapterCallback implements ChatMessageAdapter.Callback {
	final ChatFrameActivity activity;

	ChatAdapterCallback(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public String getDisplayName(String uin) {
		// Called for each sender uin the list shows; the result is whatever the activity returns.
		return activity.getDisplayName(uin);
	}
}
