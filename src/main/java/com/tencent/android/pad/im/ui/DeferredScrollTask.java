/*
 * Runnable that scrolls the chat list to its last message once it runs.
 */
package com.tencent.android.pad.im.ui;


/** Scrolls the chat list to its last message once the list has been laid out. */
class DeferredScrollTask implements Runnable {
	final ChatFrameActivity activity;

	DeferredScrollTask(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Posting this, instead of scrolling at once, lets the list's new rows exist before the
		// scroll.
		activity.scrollToLast();
	}
}
