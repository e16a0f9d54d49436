/*
 * Click listener that asks ChatFrameActivity to confirm clearing the chat window.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
/** Asks whether to clear the chat window. */
class ClearChatClickListener implements View.OnClickListener {
	final ChatFrameActivity activity;

	ClearChatClickListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Only opens the confirmation; DeleteWindowClickListener clears the window if the user
		// agrees.
		activity.confirmDeleteWindow();
	}
}
