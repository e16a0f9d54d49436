/*
 * Toggles the face grid beside the message editor: it closes the grid if shown, and otherwise
 * hides the keyboard first.
 */
package com.tencent.android.pad.im.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
/**
 * Opens or closes the face grid. The grid opens once the soft keyboard is hidden: the
 * InputResultReceiver shows it when the keyboard reports back, and it shows at once when there is
 * no keyboard of this window to hide.
 */
class FaceSelectorClickListener implements View.OnClickListener {
	final ChatFrameActivity activity;

	FaceSelectorClickListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// A second press closes the grid without touching the keyboard.
		if (activity.faceGridPage.getVisibility() == View.VISIBLE) {
			activity.faceGridPage.setVisibility(View.GONE);
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A true return leaves the InputResultReceiver, on the activity's handler, to show the
		// grid later; false means this method shows it now.
		if (!imm.hideSoftInputFromWindow(activity.msgEditor.getWindowToken(), 0,
				activity.new InputResultReceiver(activity.handler))) {
			activity.faceGridPage.setVisibility(View.VISIBLE);
			// Focus on the grid lets FacePageFocusListener close it once focus moves elsewhere.
			activity.faceGridPage.requestFocus();
		}
	}
}
