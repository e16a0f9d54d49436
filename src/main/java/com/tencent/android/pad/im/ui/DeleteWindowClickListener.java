/*
 * Confirm button of the clear-window dialog. It empties the current session's message list in
 * place and refreshes the chat list.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;
/** Clears the messages shown in the current session's window; the stored history stays. */
class DeleteWindowClickListener implements DialogInterface.OnClickListener {
	final ChatFrameActivity activity;

	DeleteWindowClickListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The list is cleared in place because the chat adapter shows this same list.
		activity.currentSession.getMessages().clear();
		// Without this call, the list view would keep drawing the removed rows until its next
		// refresh.
		activity.chatAdapter.notifyDataSetChanged();
	}
}
