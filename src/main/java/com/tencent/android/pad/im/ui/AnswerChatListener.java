/*
 * Dialog button handler that opens the chat with the given stranger's uin and closes the dialog,
 * through BuddyAddDialogHelper.openChatFrame.
 */
package com.tencent.android.pad.im.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tencent.qplus.data.StrangerInfo;

/**
 * "发起会话" after a right answer: opens the chat with the new friend and closes the dialog.
 */
class AnswerChatListener implements DialogInterface.OnClickListener
{
    final AddFriendActivity activity;

    private final StrangerInfo strangerInfo;

    AnswerChatListener(AddFriendActivity activity, StrangerInfo strangerInfo)
    {
        this.activity = activity;
        this.strangerInfo = strangerInfo;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // The dialog is cast to AlertDialog because openChatFrame takes that type.
        BuddyAddDialogHelper.openChatFrame((AlertDialog) dialog, strangerInfo.getUin());
    }
}
