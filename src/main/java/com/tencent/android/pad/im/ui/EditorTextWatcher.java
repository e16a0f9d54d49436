/*
 * Registers on the editor as a text watcher whose three callbacks do nothing.
 */
package com.tencent.android.pad.im.ui;

import android.text.Editable;
import android.text.TextWatcher;
/** Watches the draft in the editor; nothing acts on it. */
class EditorTextWatcher implements TextWatcher {
	final ChatFrameActivity activity;

	EditorTextWatcher(ChatFrameActivity activity) {
		this.activity = activity;
	}

	/**
	 * The watcher only receives edits; none of these callbacks changes the text, so no edit loops
	 * back into them.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
