/*
 * Fills a reused or new list item with a face, a name and an info line. It then attaches a fresh
 * instance of itself as the click listener, holding the extra key and uin to put in the chat
 * intent. Every tap goes through open, which starts PendingChatActivity with one extra whose key
 * tells the kind of chat the uin belongs to.
 */
package com.tencent.android.pad.list.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.android.pad.im.ui.PendingChatActivity;
import com.tencent.android.pad.paranoid.utils.DialogUtils;
import com.xiaozhu.tencent.android.pad.R;

/**
 * One row of the contact widget's lists (face, name, a line of info); tapping it opens the chat
 * with that buddy (extra fuin), group (guin) or discussion (duin).
 */
class ContactRow implements View.OnClickListener
{
    private final String extraKey;

    private final String uin;

    private ContactRow(String extraKey, String uin)
    {
        this.extraKey = extraKey;
        this.uin = uin;
    }

    static View bind(View convertView, ViewGroup parent, Drawable face, String name, String info,
            String extraKey, String uin)
    {
        // Reuses convertView when given, so all lists share the qqwidget_list_item layout and its
        // three view ids.
        View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(
                R.layout.qqwidget_list_item, parent, false);
        ((ImageView) row.findViewById(R.id.widget_item_face)).setImageDrawable(face);
        ((TextView) row.findViewById(R.id.widget_item_name)).setText(name);
        ((TextView) row.findViewById(R.id.widget_item_info)).setText(info);
        // Each bind sets a new listener, which replaces the one from the row's earlier use, so a
        // recycled row never opens its old contact.
        row.setOnClickListener(new ContactRow(extraKey, uin));
        return row;
    }

    public void onClick(View v)
    {
        // Takes the context from the tapped view, so the listener keeps no context of its own.
        open(v.getContext(), extraKey, uin);
    }

    /** Opens the chat window through the entry that waits for login. */
    static void open(Context context, String extraKey, String uin)
    {
        Intent intent = new Intent(context, PendingChatActivity.class);
        // Only one extra is set; the kind of chat is told by which key carries the uin.
        intent.putExtra(extraKey, uin);
        DialogUtils.launchActivity(context, intent);
    }
}
