/*
 * Cancel button of the clear-window dialog; it only dismisses the dialog.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;
/** Closes the dialog and changes nothing. */
class DeleteWindowCancelListener implements DialogInterface.OnClickListener {
	final ChatFrameActivity activity;

	DeleteWindowCancelListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The window's messages are left untouched.
		dialog.dismiss();
	}
}
