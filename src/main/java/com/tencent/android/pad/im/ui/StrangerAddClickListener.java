package com.tencent.android.pad.im.ui;

import android.view.View;

import com.tencent.qplus.data.StrangerInfo;

/**
 * Forwards a click to helper.openStrangerDetail with the stranger captured at construction.
 */
class StrangerAddClickListener implements View.OnClickListener {

	private final StrangerInfo strangerInfo;

	final BuddyAddDialogHelper helper;

	StrangerAddClickListener(BuddyAddDialogHelper helper, StrangerInfo strangerInfo) {
		this.helper = helper;
		this.strangerInfo = strangerInfo;
	}

	@Override
	public void onClick(View v) {
		helper.openStrangerDetail(strangerInfo);
	}

}
