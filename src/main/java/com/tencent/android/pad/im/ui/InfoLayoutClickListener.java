/*
 * Opens the info page when its layout is tapped, through the same showFriendInfo call as the info
 * button.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
/** Opens the friend info or members page. */
class InfoLayoutClickListener implements View.OnClickListener {
	final ChatFrameActivity activity;

	InfoLayoutClickListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showFriendInfo();
	}
}
