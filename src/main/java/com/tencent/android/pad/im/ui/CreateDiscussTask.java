/*
 * Creates a discussion from FriendSelectActivity's picked friends and opens ChatFrameActivity on
 * it. doInBackground sends the create request with every selected uin except the user's own.
 * onSucceed builds the member names for the chat window's notice and closes the picker. Both
 * onSucceed and onFailed close the progress dialog, and onFailed also shows the failure toast.
 */
package com.tencent.android.pad.im.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.list.adapter.FriendExpandableAdapter.ChatMember;
import com.tencent.qplus.data.DiscussInfo;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.log.Log;
import com.tencent.qplus.task.UiTask;
import com.xiaozhu.tencent.android.pad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a discussion with the friends picked in FriendSelectActivity, then opens the chat
 * window on it with the names of the invited members.
 */
class CreateDiscussTask extends UiTask<DiscussInfo, Void> {
	private final FriendSelectActivity activity;

	CreateDiscussTask(FriendSelectActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected DiscussInfo doInBackground() throws Exception {
		String selfUin = ImManager.getSelfInfo().getUin();
		List<String> members = new ArrayList<String>();
		// The selection always holds the user, because DiscussUtils adds the user in its
		// constructor, so the user is skipped here to send only the invitees.
		for (String uin : activity.selectedFriends.keySet()) {
			if (!uin.equals(selfUin)) {
				members.add(uin);
			}
		}
		Log.i("discuss", "uins:" + members.size());
		// The user's uin must be numeric for Long.valueOf; the 1 and the two nulls are passed to
		// createDiscussGroup as they stand.
		DiscussInfo info = ImManager.getImService().createDiscussGroup(Long.valueOf(selfUin), 1, null, null,
				members.toArray(new String[members.size()]));
		if (info == null) {
			// A null reply is turned into an exception so that it takes the same onFailed path as
			// a thrown error.
			throw new ImException();
		}
		return info;
	}

	@Override
	protected void onSucceed(DiscussInfo info) {
		super.onSucceed(info);
		activity.dismissProgress(0);
		StringBuilder names = new StringBuilder();
		String selfUin = ImManager.getSelfInfo().getUin();
		for (ChatMember m : activity.selectedFriends.values()) {
			if (!m.getUin().equals(selfUin)) {
				// Joins the names with "、" and puts no separator before the first one: members A
				// and B give "A、B". The order follows the map's iteration.
				names.append(names.length() > 0 ? "、" : "").append(m.getShowName());
			}
		}
		Intent intent = new Intent(getContext(), ChatFrameActivity.class);
		intent.putExtra(ChatFrameActivity.EXTRA_DISCUSS_UIN, info.getUin());
		// The chat window reads the joined names from addMemberList.
		intent.putExtra("addMemberList", names.toString());
		activity.startActivity(intent);
		// Finishing the picker means the back button from the chat does not return to it.
		activity.finish();
	}

	@Override
	protected void onFailed(Throwable throwable) {
		super.onFailed(throwable);
		Log.error("discuss", throwable);
		activity.dismissProgress(0);
		Toast.makeText(getContext(), R.string.discuss_create_fail, Toast.LENGTH_SHORT).show();
	}
}
