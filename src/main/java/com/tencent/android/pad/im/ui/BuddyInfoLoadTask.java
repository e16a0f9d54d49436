/*
 * Fetches the current chat target's profile from "/profile" and reads it into the BuddyInfo object
 * that the session already holds. The activity's buddy info page is filled in both outcomes, with
 * the updated object on success and the unchanged one on failure.
 */
package com.tencent.android.pad.im.ui;

import android.content.Context;

import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.qplus.data.BuddyInfo;
import com.tencent.qplus.log.Log;
import com.tencent.qplus.task.UiTask;

import org.json.JSONObject;

/**
 * Loads the current buddy's profile from the server into the buddy and shows it on the info page;
 * when loading fails, the page shows what the login brought.
 */
class BuddyInfoLoadTask extends UiTask<JSONObject, Void> {
	final ChatFrameActivity activity;
	private final BuddyInfo buddy;

	BuddyInfoLoadTask(ChatFrameActivity activity, Context context) {
		super(context);
		this.activity = activity;
		// The target is read once here, so a later change of session doesn't affect this task.
		this.buddy = (BuddyInfo) activity.currentSession.target;
	}

	@Override
	protected JSONObject doInBackground() throws Exception {
		return ImManager.getHttpContext().call("/profile", "target", buddy.getUin());
	}

	@Override
	protected void onSucceed(JSONObject profile) {
		// The profile is read into the shared object, so other holders of this buddy also see the
		// new fields.
		buddy.readJson(profile);
		activity.fillBuddyInfo(buddy);
	}

	@Override
	protected void onFailed(Throwable error) {
		Log.error("BuddyInfoLoadTask", error);
		activity.fillBuddyInfo(buddy);
	}
}
