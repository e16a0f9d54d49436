/*
 * Renames the open discussion when OK is pressed in the rename dialog: it sends the entered text
 * through the contact manager and updates the title only on success.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.qplus.data.DiscussInfo;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.log.Log;
import com.xiaozhu.tencent.android.pad.R;

/**
 * OK of the rename dialog: gives the current discussion the name entered and shows it in the
 * discussion title.
 */
class ModifyDiscussNameListener implements DialogInterface.OnClickListener {
	private static final String TAG = "ModifyDiscussNameListener";

	private final ChatFrameActivity activity;
	private final EditText nameEdit;

	ModifyDiscussNameListener(ChatFrameActivity activity, EditText nameEdit) {
		this.activity = activity;
		this.nameEdit = nameEdit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The current session's target must be a DiscussInfo, or the cast throws.
		DiscussInfo dinfo = (DiscussInfo) activity.currentSession.target;
		// The subgroup uin is set on the session's own target object before the request.
		dinfo.setSubgroupuin("0");
		// Starts non-zero so that an ImException, which leaves it unchanged, counts as a failure;
		// only 0 means success.
		int retCode = 1;
		try {
			retCode = ImManager.getContactManager().modifyDiscussGroupTitle(
					Long.valueOf(ImManager.getSelfInfo().getUin()), dinfo, nameEdit.getText().toString());
		} catch (ImException e) {
			Log.error(TAG, e);
		}
		if (retCode == 0) {
			// The title shows the name held by dinfo after the call, not the typed text.
			activity.discussNameEdit.setText(dinfo.getDiscussName());
		} else {
			Toast.makeText(activity, R.string.discuss_rename_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
