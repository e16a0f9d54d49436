/*
 * Backs the friend picker list for both the chat window and FriendSelectActivity. It toggles
 * friends in a selection map that the caller owns and shares with it, and it loads a group's
 * members the first time that group is opened. The user's own uin is always put into the map, and
 * a click on it, or on a member the discussion already has, changes nothing. The static helpers
 * check that the client is online, group the picked members by their source group and report how
 * many members were added.
 */
package com.tencent.android.pad.im.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.list.adapter.FriendExpandableAdapter;
import com.tencent.android.pad.list.adapter.FriendExpandableAdapter.ChatMember;
import com.tencent.qplus.data.DiscussInfo;
import com.tencent.qplus.data.GroupInfo;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.data.UserInfo;
import com.tencent.qplus.log.Log;
import com.xiaozhu.tencent.android.pad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The friend picker's list listener, shared by the chat window and FriendSelectActivity. The
 * signed-in user is always in the selection; tapping a member ticks or unticks it, except the
 * user and the members the discussion already has. Expanding a group the first time asks for its
 * members behind the wait dialog; the activity's onGroupInfoChanged takes them and closes it.
 */
public class DiscussUtils implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener {
	private static final String TAG = "DiscussUtils";

	/**
	 * The wait dialog while a group's members load; both activities create it with the loading
	 * text.
	 */
	public static final int DIALOG_LOADING = 99;
	/**
	 * Both names hold the same id, so showDialog with either one shows the same dialog.
	 */
	public static final int DIALOG_WAIT = DIALOG_LOADING;

	/**
	 * The flags of a group whose members were asked for.
	 */
	public static final boolean[] EXPAND_FLAG = { true };

	private final Activity activity;
	private final FriendExpandableAdapter adapter;
	/**
	 * The caller's map, changed in place; readers such as CreateDiscussTask see every toggle.
	 */
	private final Map<String, ChatMember> selected;
	private final String selfUin;
	/**
	 * Null when a new discussion is being created; it is then only the user who cannot be
	 * unticked.
	 */
	private DiscussInfo discussInfo;

	public DiscussUtils(Activity activity, FriendExpandableAdapter adapter, Map<String, ChatMember> selected,
			DiscussInfo discussInfo) {
		this.activity = activity;
		this.adapter = adapter;
		this.selected = selected;
		this.discussInfo = discussInfo;
		UserInfo self = ImManager.getSelfInfo();
		selfUin = self.getUin();
		// The user is put into the map, with no group, as soon as the helper is made, so every
		// selection starts with the user in it.
		selected.put(selfUin, new ChatMember(selfUin, self.getShowName(), null));
	}

	/**
	 * The discussion members are added to, with its current members.
	 */
	public void setDiscussInfo(DiscussInfo info) {
		discussInfo = info;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		ChatMember member = adapter.getChild(groupPosition, childPosition);
		String uin = member.getUin();
		// The click is consumed but nothing changes for the user or an existing member, so they
		// can be neither added nor removed.
		if (uin.equals(selfUin) || (discussInfo != null && discussInfo.getDiscussBuddy(uin) != null)) {
			return true;
		}
		// Toggles the member: a successful remove unticks it, and a null result means it was not
		// selected, so it is added.
		if (selected.remove(uin) == null) {
			selected.put(uin, member);
		}
		// Redraws the rows so the ticks follow the map.
		adapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		GroupInfo group = adapter.getGroupInfo(groupPosition);
		if (group == null) {
			return;
		}
		// The adapter keeps these flags for each group uin; element 0 records that a member
		// request was sent.
		boolean[] checks = adapter.getGroupChecks(group.getUin());
		if (checks[0]) {
			return;
		}
		// The flag is set before the request, so a second expand while loading sends no second
		// request.
		checks[0] = true;
		activity.showDialog(DIALOG_WAIT);
		try {
			IMClient.getInstance().getGroupDetailInfo(group.getUin());
		} catch (ImException e) {
			Log.error(TAG, e);
			// Clearing the flag on failure lets the next expand of the group try again.
			checks[0] = false;
			try {
				// Any error from dismissing is swallowed, so a failure here cannot stop the
				// expand.
				activity.dismissDialog(DIALOG_WAIT);
			} catch (Exception exe) {
			}
		}
	}

	/**
	 * True while the client is online; otherwise says so.
	 */
	public static boolean isOnline(Context context) {
		// A status below 100 counts as offline and shows the long offline toast.
		if (IMClient.getInstance().getImStatus() < 100) {
			Toast.makeText(context, R.string.discuss_offline, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * A discussion can be created while the client is online.
	 */
	public static boolean canCreate(Context context) {
		return isOnline(context);
	}

	/**
	 * The picked members that came from a group, by the uin of that group.
	 */
	public static Map<String, List<String>> getGroupPackets(Map<String, ChatMember> members) {
		// For example, members a and b from group g and c with no group give {g: [a, b]}. Friends
		// without a group are left out, and this includes the user.
		Map<String, List<String>> packets = new HashMap<String, List<String>>();
		for (ChatMember m : members.values()) {
			if (m.getSubgroupUin() == null) {
				continue;
			}
			List<String> uins = packets.get(m.getSubgroupUin());
			if (uins == null) {
				uins = new ArrayList<String>();
				packets.put(m.getSubgroupUin(), uins);
			}
			uins.add(m.getUin());
		}
		return packets;
	}

	/**
	 * Tells how many members were invited.
	 */
	public static void onMembersAdded(int count, Activity activity) {
		// The count fills the placeholder in the discuss_add_member_count string.
		Toast.makeText(activity, activity.getString(R.string.discuss_add_member_count, count), Toast.LENGTH_SHORT)
				.show();
	}
}
