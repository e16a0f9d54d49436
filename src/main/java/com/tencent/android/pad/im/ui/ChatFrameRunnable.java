/*
 * Keeps the selected chat tab inside the visible part of the horizontally scrolling tab strip,
 * moving the strip as little as needed.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;

/**
 * Posted after the selected tab changes: scrolls the tab strip so that the selected tab is fully
 * visible.
 */
class ChatFrameRunnable implements Runnable {
	final ChatFrame<?> chatFrame;

	ChatFrameRunnable(ChatFrame<?> chatFrame) {
		this.chatFrame = chatFrame;
	}

	@Override
	public void run() {
		int index = chatFrame.getSelectedIndex();
		// Returns when nothing is selected (index -1) or the index is out of range after a tab was
		// removed.
		if (index < 0 || index >= chatFrame.getTabCount()) {
			return;
		}
		View tab = chatFrame.getTabView(index);
		int scrollX = chatFrame.scrollView.getScrollX();
		int width = chatFrame.scrollView.getWidth();
		// With scrollX 100 and width 500, a tab at 50..150 scrolls to 50, and a tab at 550..700
		// scrolls to 700-500=200. A tab already fully visible causes no scroll.
		if (tab.getLeft() < scrollX) {
			chatFrame.scrollView.smoothScrollTo(tab.getLeft(), 0);
		} else if (tab.getRight() > scrollX + width) {
			chatFrame.scrollView.smoothScrollTo(tab.getRight() - width, 0);
		}
	}
}
