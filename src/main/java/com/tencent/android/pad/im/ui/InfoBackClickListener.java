/*
 * Goes back from the info page to the chat through showChatPage, whereas HistoryBackClickListener
 * uses the animated form.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
/** Back from the info page to the chat. */
class InfoBackClickListener implements View.OnClickListener {
	final ChatFrameActivity activity;

	InfoBackClickListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showChatPage();
	}
}
