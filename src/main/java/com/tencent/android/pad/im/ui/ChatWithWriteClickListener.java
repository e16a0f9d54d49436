/*
 * Click listener that switches the chat input back to typing by showing the editor and its bars
 * again.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
/** Switches the input back to text: the editor and its bars return. */
class ChatWithWriteClickListener implements View.OnClickListener {
	final ChatFrameActivity activity;

	ChatWithWriteClickListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Child 0 is the editor; a fixed index keeps this correct whichever child was shown.
		activity.chatTextSwitcher.setDisplayedChild(0);
		activity.buttonBarLayout.setVisibility(View.VISIBLE);
		activity.inputLayout.setVisibility(View.VISIBLE);
	}
}
