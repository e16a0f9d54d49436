/*
 * Cancel button of the delete-history dialog; it only dismisses the dialog.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;
/** Closes the dialog and changes nothing. */
class DeleteHistoryCancelListener implements DialogInterface.OnClickListener {
	final ChatFrameActivity activity;

	DeleteHistoryCancelListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The stored history is left untouched.
		dialog.dismiss();
	}
}
