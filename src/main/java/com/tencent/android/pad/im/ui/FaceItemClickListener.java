/*
 * Turns a tap on one page of the face grid into a face index that runs across all pages.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
import android.widget.AdapterView;
/** A face picked on one page of the face grid goes into the draft. */
class FaceItemClickListener implements AdapterView.OnItemClickListener {
	final ChatFrameActivity activity;
	final int page;

	FaceItemClickListener(ChatFrameActivity activity, int page) {
		this.activity = activity;
		this.page = page;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With facesPerPage 21, item 3 on page 1 becomes face 24; the adapter's id is passed along
		// unchanged.
		activity.insertFace(page * activity.facesPerPage + position, id);
	}
}
