/*
 * Opens a chat with the stranger just added, from the chat button of the friend-added dialog.
 */
package com.tencent.android.pad.im.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tencent.qplus.data.StrangerInfo;

/**
 * "发起会话" on the friend-added dialog: opens the chat with the new friend.
 */
class NoVerifyChatListener implements DialogInterface.OnClickListener
{
    final AddFriendActivity activity;

    private final StrangerInfo strangerInfo;

    NoVerifyChatListener(AddFriendActivity activity, StrangerInfo strangerInfo)
    {
        this.activity = activity;
        this.strangerInfo = strangerInfo;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // The dialog is cast to AlertDialog, so this listener must be set on one; the helper gets
        // that dialog and the stranger's uin.
        BuddyAddDialogHelper.openChatFrame((AlertDialog) dialog, strangerInfo.getUin());
    }
}
