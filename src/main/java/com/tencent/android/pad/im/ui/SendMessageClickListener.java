/*
 * Builds an explicit intent for the chat activity and starts it from the stored context. The
 * buddy's uin travels under the activity's friend-uin extra, and the dialog is left to its own
 * button handling.
 */
package com.tencent.android.pad.im.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.tencent.qplus.data.BuddyInfo;

/**
 * "发起会话" on the already-a-friend dialog: opens the chat with the friend.
 */
class SendMessageClickListener implements DialogInterface.OnClickListener
{
    private final Context context;

    private final BuddyInfo buddy;

    SendMessageClickListener(Context context, BuddyInfo buddy)
    {
        this.context = context;
        this.buddy = buddy;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(context, ChatFrameActivity.class);
        // The uin is read at click time from the BuddyInfo given at construction.
        intent.putExtra(ChatFrameActivity.EXTRA_FRIEND_UIN, buddy.getUin());
        context.startActivity(intent);
    }
}
