/*
 * Opens the history page when its layout is tapped, through the same showHistory call as
 * HistoryButtonClickListener.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
/** Opens the history page. */
class HistoryLayoutClickListener implements View.OnClickListener {
	final ChatFrameActivity activity;

	HistoryLayoutClickListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showHistory();
	}
}
