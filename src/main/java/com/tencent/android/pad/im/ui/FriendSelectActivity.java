/*
 * Lets the user tick friends from buddy groups in an expandable list and then create a discussion
 * from them. onCreate binds a FriendExpandableAdapter and a DiscussUtils listener to one shared
 * selection map, and registers with IMClient for callbacks. When a group's info arrives,
 * onGroupInfoChanged redraws that group and closes the loading dialog. OK shows a progress dialog
 * and runs CreateDiscussTask. onDestroy unregisters the callback.
 */
package com.tencent.android.pad.im.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.im.manager.ContactManager;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.list.adapter.FriendExpandableAdapter;
import com.tencent.android.pad.paranoid.BaseActivity;
import com.tencent.qplus.data.BuddyInfo;
import com.tencent.qplus.data.Contact;
import com.tencent.qplus.data.DiscussInfo;
import com.tencent.qplus.data.GroupInfo;
import com.tencent.qplus.data.GroupMaskData;
import com.tencent.qplus.data.Pair;
import com.tencent.qplus.event.ImCallbackListener;
import com.tencent.qplus.log.Log;
import com.xiaozhu.tencent.android.pad.R;

import java.util.HashMap;
import java.util.Map;

public class FriendSelectActivity extends BaseActivity implements ImCallbackListener {
	private static String TAG = FriendSelectActivity.class.getSimpleName();
	/**
	 * The same map instance goes to the adapter and to DiscussUtils, so ticks made through either
	 * one are visible here when OK is pressed.
	 */
	Map<String, FriendExpandableAdapter.ChatMember> selectedFriends = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatwin_frame_select_friends);
		contactManager = ImManager.getContactManager();
		friendAdapter = new FriendExpandableAdapter(contactManager.getBuddyGroups(), selectedFriends);
		friendList = (ExpandableListView) findViewById(R.id.chatwin_select_friend_list);
		// One DiscussUtils object serves as both the child-click listener and the group-expand
		// listener. It shares the adapter and the selection map with this activity.
		DiscussUtils listener = new DiscussUtils(this, friendAdapter, selectedFriends, null);
		friendList.setOnChildClickListener(listener);
		friendList.setOnGroupExpandListener(listener);
		friendList.setAdapter(friendAdapter);
		// This registration makes onGroupInfoChanged fire. It must be paired with the
		// removeCallbackListener call in onDestroy.
		IMClient.getInstance().addCallbackListener(this);
	}

	@Override
	public void onStatusChanged(int status) {

	}

	@Override
	public void onBuddyOnlineStatusChanged(BuddyInfo[] buddies) {

	}

	@Override
	public void onGroupInfoChanged(GroupInfo group) {
		Log.i(TAG, "onGroupInfoChanged");
		// The group's current check states are read before replacing its info and passed back with
		// it, so setGroupInfo receives the existing ticks along with the new data.
		boolean[] groupChecks = friendAdapter.getGroupChecks(group.getUin());
		friendAdapter.setGroupInfo(group, groupChecks);
		friendAdapter.notifyDataSetChanged();
		// Closes the loading dialog that DiscussUtils uses. dismissProgress absorbs the error if
		// that dialog was never shown.
		dismissProgress(DiscussUtils.DIALOG_LOADING);
	}

	@Override
	public void onRecentContactChanged(Contact[] contacts) {

	}

	@Override
	public void onDiscussInfoChanged(DiscussInfo discuss) {

	}

	private ExpandableListView friendList;
	private FriendExpandableAdapter friendAdapter;
	private ContactManager contactManager;

	@Override
	protected void onDestroy() {
		selectedFriends = null;
		IMClient.getInstance().removeCallbackListener(this);
		super.onDestroy();
	}

	public void onSelectFriendCancel(View v) {
		selectedFriends = null;
		finish();
	}

	public void onSelectFriendOK(View v) {
		if (DiscussUtils.canCreate(this)) {
			// A selection that holds only the user's own uin counts as empty, so a toast is shown
			// instead of creating a discussion.
			if (selectedFriends.size() == 1 && selectedFriends.containsKey(ImManager.getSelfInfo().getUin())) {
				Toast.makeText(this, getString(R.string.discuss_add_member_null), Toast.LENGTH_LONG).show();
				return;
			}
			// Dialog id 0 is the discussion-creation progress dialog built in onCreateDialog.
			showProgress(0);
			new CreateDiscussTask(this, this).execute();
		}
	}

	protected void showProgress(int id) {
		showDialog(id);
	}

	protected void dismissProgress(int id) {
		// dismissDialog throws for an id that showDialog never created. The empty catch lets
		// callers dismiss without checking first.
		try {
			dismissDialog(id);
		} catch (Exception e) {
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id outside the two cases still gets an indeterminate, cancelable ProgressDialog,
		// just with no message set.
		ProgressDialog progressDialog = new ProgressDialog(this);
		switch (id) {
			case 0:
				progressDialog.setMessage(getText(R.string.discuss_create_start));
				break;
			case DiscussUtils.DIALOG_LOADING:
				progressDialog.setMessage(getText(R.string.default_chat_target_name));
				break;
		}
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		return progressDialog;
	}

	@Override
	public void onGroupMaskSetup(GroupMaskData mask) {
	}

	@Override
	public void onBuddySigChanged(Pair<String, String>[] modifySigs) {
	}
}
