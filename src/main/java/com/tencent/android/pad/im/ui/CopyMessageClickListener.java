/*
 * Copy button of the message dialog. It puts the text of the chat window's current chatMessageView
 * on the clipboard.
 */
package com.tencent.android.pad.im.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
/** Copies the text of the long-pressed message to the clipboard. */
class CopyMessageClickListener implements DialogInterface.OnClickListener {
	final ChatFrameActivity activity;

	CopyMessageClickListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Uses the text-only android.text.ClipboardManager.
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The view is read when the button is clicked, so it must already point at the pressed
		// message.
		clipboard.setText(activity.chatMessageView.getText().toString());
	}
}
