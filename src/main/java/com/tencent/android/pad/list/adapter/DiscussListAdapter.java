/*
 * Reads the contact manager's discussion list on every call. Each discussion is bound through
 * ContactRow with the shared discussion face, an empty info line and the discussion uin under the
 * discuss extra.
 */
package com.tencent.android.pad.list.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.android.pad.im.manager.ContactManager;
import com.tencent.android.pad.im.ui.ChatFrameActivity;
import com.tencent.qplus.data.DiscussInfo;
import com.xiaozhu.tencent.android.pad.R;

/**
 * The account's discussions (none when the login brought no discussion list); a discussion opens
 * its chat.
 */
public class DiscussListAdapter extends BaseAdapter
{
    private final ContactManager contactManager;

    public DiscussListAdapter(ContactManager contactManager)
    {
        this.contactManager = contactManager;
    }

    public int getCount()
    {
        // A null list counts as empty, so the list never asks getItem or getView for it.
        return contactManager.getDiscussList() == null ? 0 : contactManager.getDiscussList().discussCount();
    }

    public DiscussInfo getItem(int position)
    {
        return contactManager.getDiscussList().getDiscusses().get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        DiscussInfo discuss = getItem(position);
        // All discussions show the same drawable, since none has a face of its own here.
        return ContactRow.bind(convertView, parent, parent.getResources().getDrawable(R.drawable.widget_discuss_face),
                discuss.getShowName(), "", ChatFrameActivity.EXTRA_DISCUSS_UIN, discuss.getUin());
    }
}
