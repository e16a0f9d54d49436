/*
 * Callback that rebinds the activity to the StrangerInfoExt given at construction when a result
 * arrives. The delivered Result is never read, so success and failure both rebind.
 */
package com.tencent.android.pad.im.ui;

import com.tencent.qplus.data.BaseQQInfo;
import com.tencent.qplus.service.StrangerInfoExt;
import com.tencent.qplus.task.Result;

class StrangerInfoTask extends com.tencent.qplus.task.callback.ResultCallback<BaseQQInfo, Void> {

	private final StrangerInfoExt strangerInfo;
	
	final BuddyAddDetailActivity activity;

	StrangerInfoTask(BuddyAddDetailActivity activity,StrangerInfoExt strangerInfo) {
		this.activity = activity;
		this.strangerInfo = strangerInfo;
	}

	@Override
	public void onResult(Result<BaseQQInfo> result) {
		activity.bindStrangerInfo(strangerInfo);
	}

}
