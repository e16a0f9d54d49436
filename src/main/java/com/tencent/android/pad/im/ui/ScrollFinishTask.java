/*
 * Meant to run once the list is laid out; it reads the item count when it runs, so messages added
 * after posting are included.
 */
package com.tencent.android.pad.im.ui;


/** Selects the last message again after the list has laid out the selection. */
class ScrollFinishTask implements Runnable {
	final ChatFrameActivity activity;

	ScrollFinishTask(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.chatListView.setSelection(activity.chatListView.getCount());
	}
}
