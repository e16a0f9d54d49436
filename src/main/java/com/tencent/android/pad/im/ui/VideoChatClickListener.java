/*
 * All the work is in the activity's startVideoChat; the clicked view is ignored.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
/** Starts a video chat with the current buddy. */
class VideoChatClickListener implements View.OnClickListener {
	final ChatFrameActivity activity;

	VideoChatClickListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.startVideoChat();
	}
}
