/*
 * Lists the contact manager's groups, reading its group list on each call instead of keeping a
 * copy. getView hands ContactRow.bind the group's face (found by group code), its show name, an
 * empty text, and the chat screen's group-uin extra key with the group's uin.
 */
package com.tencent.android.pad.list.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.android.pad.face.manager.FaceManager;
import com.tencent.android.pad.im.manager.ContactManager;
import com.tencent.android.pad.im.ui.ChatFrameActivity;
import com.tencent.qplus.data.GroupInfo;

/**
 * The account's groups; a group opens its chat.
 */
public class GroupListAdapter extends BaseAdapter
{
    private final ContactManager contactManager;

    public GroupListAdapter(ContactManager contactManager)
    {
        this.contactManager = contactManager;
    }

    public int getCount()
    {
        return contactManager.getGroupList().groupCount();
    }

    public GroupInfo getItem(int position)
    {
        return contactManager.getGroupList().getGroups().get(position);
    }

    public long getItemId(int position)
    {
        // The position serves as the id, so an id names a different group once the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        GroupInfo group = getItem(position);
        return ContactRow.bind(convertView, parent, FaceManager.getInstance().getGroupFace(group.getGroupCode()),
                group.getShowName(), "", ChatFrameActivity.EXTRA_GROUP_UIN, group.getUin());
    }
}
