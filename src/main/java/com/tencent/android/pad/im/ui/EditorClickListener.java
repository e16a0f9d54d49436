/*
 * Hides the face grid whenever the message editor is tapped.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
/** Tapping the editor closes the face grid, so that the keyboard can show. */
class EditorClickListener implements View.OnClickListener {
	final ChatFrameActivity activity;

	EditorClickListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// GONE rather than INVISIBLE, so the grid stops taking up layout space.
		activity.faceGridPage.setVisibility(View.GONE);
	}
}
