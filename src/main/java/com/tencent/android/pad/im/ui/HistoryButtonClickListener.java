/*
 * Opens the history page from its button; HistoryLayoutClickListener does the same for the layout,
 * both through showHistory.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
/** Opens the history page. */
class HistoryButtonClickListener implements View.OnClickListener {
	final ChatFrameActivity activity;

	HistoryButtonClickListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showHistory();
	}
}
