/*
 * Runs when a stranger's profile request ends. The session's target is updated from the loaded
 * info only on success, but the tab and title are redrawn either way, so they show whatever the
 * session now holds.
 */
package com.tencent.android.pad.im.ui;

import com.tencent.qplus.data.BaseQQInfo;
import com.tencent.qplus.data.MessageSession;
import com.tencent.qplus.data.StrangerInfo;
import com.tencent.qplus.service.StrangerInfoExt;
import com.tencent.qplus.task.Result;
import com.tencent.qplus.task.callback.ResultCallback;
/**
 * Takes the stranger's loaded details into the stranger session and redraws its tab, and the title
 * when it is the current session.
 */
class SessionStrangerInfoCallback extends ResultCallback<BaseQQInfo, Void> {
	final ChatFrameActivity activity;
	final MessageSession session;
	final StrangerInfoExt info;
	final String uin;

	SessionStrangerInfoCallback(ChatFrameActivity activity, MessageSession session, StrangerInfoExt info, String uin) {
		this.activity = activity;
		this.session = session;
		this.info = info;
		this.uin = uin;
	}

	@Override
	public void onResult(Result<BaseQQInfo> result) {
		// The instanceof check keeps the cast from failing when the session's target is of another
		// type.
		if (result.error == null && session.target instanceof StrangerInfo) {
			((StrangerInfo) session.target).copyFrom(info);
		}
		// A negative index means the session has no tab in the chat frame, so no tab is refreshed.
		int tab = activity.chatFrame.indexOfComponent(session);
		if (tab >= 0) {
			activity.chatFrame.refreshTab(tab);
		}
		// This is an identity comparison: only the very session object shown now gets its title
		// rebuilt.
		if (session == activity.currentSession) {
			activity.titleView.setText(activity.buildSessionTitle(session));
		}
	}
}
