/*
 * Lists a group's members from a copy of its member list, so later changes to the group don't
 * show; a null group gives an empty list.
 */
package com.tencent.android.pad.display.adapter;

import com.tencent.qplus.data.BaseQQInfo;
import com.tencent.qplus.data.GroupInfo;

import java.util.ArrayList;

/** The members of a group, with their faces and status; none for no group. */
public class GroupMemberAdapter extends MemberAdapter {

	public GroupMemberAdapter(GroupInfo group) {
		super(group == null ? new ArrayList<BaseQQInfo>() : new ArrayList<BaseQQInfo>(group.getMembers()));
	}
}
