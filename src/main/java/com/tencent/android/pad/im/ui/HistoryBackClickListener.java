/*
 * Returns from history to the chat page through the animated switch, whereas InfoBackClickListener
 * calls showChatPage.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
/** Back from the history page to the chat. */
class HistoryBackClickListener implements View.OnClickListener {
	final ChatFrameActivity activity;

	HistoryBackClickListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showChatPageAnimated();
	}
}
