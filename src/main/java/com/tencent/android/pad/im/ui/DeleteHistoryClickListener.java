/*
 * Confirm button of the delete-history dialog. It clears the stored history of the current session
 * and reloads the history page.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;
/** Deletes the stored history of the current session and shows the emptied history page. */
class DeleteHistoryClickListener implements DialogInterface.OnClickListener {
	final ChatFrameActivity activity;

	DeleteHistoryClickListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Clearing has to come first, because the reload below reads the store and would otherwise
		// show the old rows again.
		activity.messageBO.clearHistory(activity.currentSession);
		activity.historyAdapter.loadHistory(activity.currentSession.getTarget());
	}
}
