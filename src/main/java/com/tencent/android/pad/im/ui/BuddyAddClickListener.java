/*
 * Handles the add-buddy button for one stranger. When the IM status is at or below 30 it only
 * shows the offline toast. Otherwise it reports action 114 and looks up the uin: if it is already
 * in the buddy list it shows the already-buddy dialog, and if not it shows the progress dialog and
 * sends an add request.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
import android.widget.Toast;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.imservice.BuddyService;
import com.tencent.qplus.data.BuddyInfo;
import com.tencent.qplus.service.StrangerInfoExt;
import com.xiaozhu.tencent.android.pad.R;

class BuddyAddClickListener implements View.OnClickListener {

	private final StrangerInfoExt strangerInfo;
	
	final BuddyAddDetailActivity activity;

	BuddyAddClickListener(BuddyAddDetailActivity activity,StrangerInfoExt strangerInfo) {
		this.activity = activity;
		this.strangerInfo = strangerInfo;
	}

	@Override
	public void onClick(View v) {
		if (IMClient.getInstance().getImStatus() <= 30) {
			Toast.makeText(activity, activity.getResources().getString(R.string.offline_toast), Toast.LENGTH_SHORT).show();
		} else {
			activity.reportAction((short) 114);

			BuddyInfo buddyInfo = activity.contactManager.getBuddyList().findBuddyInfo(strangerInfo.getUin());
			// 当前已经存在对应的好友
			if (buddyInfo != null) {
				BuddyAddDialogHelper.showAlreadyBuddyDialog(buddyInfo, activity);
			} else {
				activity.progressDialog.show();
				// AllowCheckCallback is given this same progressDialog instance that was just
				// shown.
				BuddyService.requestAddBuddy(v.getContext(), strangerInfo.getUin(), activity.new AllowCheckCallback(strangerInfo,activity.progressDialog), strangerInfo);
			}
		}
	}
}
