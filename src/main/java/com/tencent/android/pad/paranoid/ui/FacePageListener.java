/*
 * Callback that PageFlipper.showPage calls after every swipe turn, passing the flipper and the new
 * page index.
 */
package com.tencent.android.pad.paranoid.ui;

import android.content.Context;
import android.view.View;

/**
 * Told when the face panel turns a page. The panel hides when it loses focus, so the focus is
 * given back to the panel (the flipper's parent) after each turn.
 */
public class FacePageListener {
	final Context context;

	public FacePageListener(Context context) {
		this.context = context;
	}

	public void onPageChanged(PageFlipper flipper, int page) {
		// getParent returns a ViewParent, so the cast holds only while the flipper sits inside a
		// View; a detached flipper gives null, and the turn then makes no focus change.
		View panel = (View) flipper.getParent();
		if (panel != null) {
			panel.requestFocus();
		}
	}
}
