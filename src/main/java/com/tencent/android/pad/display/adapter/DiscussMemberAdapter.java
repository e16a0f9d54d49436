/*
 * Lists a discussion's members from a copy of its member list, so later changes to the discussion
 * don't show; a null discussion gives an empty list.
 */
package com.tencent.android.pad.display.adapter;

import com.tencent.qplus.data.BaseQQInfo;
import com.tencent.qplus.data.DiscussInfo;

import java.util.ArrayList;

/** The members of a discussion, with their faces and status; none for no discussion. */
public class DiscussMemberAdapter extends MemberAdapter {

	public DiscussMemberAdapter(DiscussInfo discuss) {
		super(discuss == null ? new ArrayList<BaseQQInfo>() : new ArrayList<BaseQQInfo>(discuss.getMembers()));
	}
}
