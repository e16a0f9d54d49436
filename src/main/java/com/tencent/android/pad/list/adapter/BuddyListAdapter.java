/*
 * Feeds an expandable list straight from the contact manager's buddy list. It asks the manager
 * again on every call instead of keeping a copy, so counts and rows follow whatever the list holds
 * when the view redraws. A group row shows the group name with its online and total counts. A
 * child row binds a buddy's face, name and signature through ContactRow, which opens a friend chat
 * when tapped.
 */
package com.tencent.android.pad.list.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.tencent.android.pad.face.FaceDrawable;
import com.tencent.android.pad.face.manager.FaceManager;
import com.tencent.android.pad.im.manager.ContactManager;
import com.tencent.android.pad.im.ui.ChatFrameActivity;
import com.tencent.qplus.data.BuddyInfo;
import com.tencent.qplus.service.BuddyListExt;
import com.xiaozhu.tencent.android.pad.R;

/**
 * The buddies by buddy group, each group with its count online; a buddy opens the chat with it.
 */
public class BuddyListAdapter extends BaseExpandableListAdapter
{
    private final ContactManager contactManager;

    public BuddyListAdapter(ContactManager contactManager)
    {
        this.contactManager = contactManager;
    }

    public int getGroupCount()
    {
        return contactManager.getBuddyList().buddyGroupCount();
    }

    public int getChildrenCount(int groupPosition)
    {
        // Counts through getGroup, so it reads the same live group the row views read.
        return getGroup(groupPosition).getBuddies().size();
    }

    public BuddyListExt.BuddyGroup getGroup(int groupPosition)
    {
        return contactManager.getBuddyList().getBuddyGroup(groupPosition);
    }

    public BuddyInfo getChild(int groupPosition, int childPosition)
    {
        return getGroup(groupPosition).getBuddies().get(childPosition);
    }

    public long getGroupId(int groupPosition)
    {
        // Ids are plain positions, which agrees with hasStableIds returning false.
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    public boolean hasStableIds()
    {
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Reuses convertView when the list gives one; the root of the group layout must be a
        // TextView for this cast.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(R.layout.qqwidget_list_group, parent, false));
        BuddyListExt.BuddyGroup group = getGroup(groupPosition);
        int online = 0;
        for (BuddyInfo buddy : group.getBuddies())
        {
            // A status of 100 or more counts as online: statuses 10, 100 and 200 give "name
            // [2/3]".
            if (buddy.getOnlineStatus() >= 100)
            {
                online++;
            }
        }
        view.setText(group.getName() + " [" + online + "/" + group.getBuddies().size() + "]");
        return view;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent)
    {
        BuddyInfo buddy = getChild(groupPosition, childPosition);
        // setOnlineStatus and setClientType change the drawable that FaceManager returned, so the
        // face shows this buddy's current status and client.
        FaceDrawable face = FaceManager.getInstance().getFace(buddy.getUin());
        face.setOnlineStatus(buddy.getOnlineStatus());
        face.setClientType(buddy.getClientType());
        // The signature fills the info line, and the friend extra with the uin is what a tap
        // opens.
        return ContactRow.bind(convertView, parent, face, buddy.getShowName(), buddy.getSignature(),
                ChatFrameActivity.EXTRA_FRIEND_UIN, buddy.getUin());
    }

    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Returning true lets the list treat child rows as clickable.
        return true;
    }
}
