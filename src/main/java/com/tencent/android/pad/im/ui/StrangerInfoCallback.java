/*
 * Fills the info page from the StrangerInfoExt it was built with, whatever the result. The result
 * and its error are not read, so a failed load still redraws the page from that object.
 */
package com.tencent.android.pad.im.ui;

import com.tencent.qplus.data.BaseQQInfo;
import com.tencent.qplus.service.StrangerInfoExt;
import com.tencent.qplus.task.Result;
import com.tencent.qplus.task.callback.ResultCallback;
/** Shows the stranger's details, as loaded into the info, on the info page. */
class StrangerInfoCallback extends ResultCallback<BaseQQInfo, Void> {
	final ChatFrameActivity activity;
	final StrangerInfoExt info;

	StrangerInfoCallback(ChatFrameActivity activity, StrangerInfoExt info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onResult(Result<BaseQQInfo> result) {
		activity.fillStrangerInfo(info);
	}
}
