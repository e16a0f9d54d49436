/*
 * Hides the face grid as soon as it loses focus.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
/** The face grid closes when it loses the focus. */
class FacePageFocusListener implements View.OnFocusChangeListener {
	final ChatFrameActivity activity;

	FacePageFocusListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Gaining focus changes nothing; FaceSelectorClickListener requests focus when it shows
		// the grid, so a later focus move closes it.
		if (!hasFocus) {
			activity.faceGridPage.setVisibility(View.GONE);
		}
	}
}
