/*
 * Lets a long press on the message editor pass through untouched.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
/** A long press on the editor keeps its own handling (selection and paste). */
class EditorLongClickListener implements View.OnLongClickListener {
	final ChatFrameActivity activity;

	EditorLongClickListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning false leaves the event unconsumed, so the editor's default long-press handling
		// still runs.
		return false;
	}
}
