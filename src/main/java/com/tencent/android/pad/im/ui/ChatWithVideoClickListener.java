/*
 * Click listener that switches the chat input to voice by hiding the face grid, the editor and its
 * button bar.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
/** Switches the input to voice: the press-to-talk button replaces the editor and its bars. */
class ChatWithVideoClickListener implements View.OnClickListener {
	final ChatFrameActivity activity;

	ChatWithVideoClickListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.faceGridPage.setVisibility(View.GONE);
		// Shows the next child of the switcher, which with two children flips from the editor to
		// the talk button.
		activity.chatTextSwitcher.showNext();
		activity.buttonBarLayout.setVisibility(View.GONE);
		activity.inputLayout.setVisibility(View.GONE);
	}
}
