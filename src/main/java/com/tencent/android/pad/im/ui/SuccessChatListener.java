/*
 * Passes the dialog and the requester's uin, read from the add message at click time, to the
 * helper that opens the chat; closing the dialog is left to that helper.
 */
package com.tencent.android.pad.im.ui;

import android.app.AlertDialog;
import android.view.View;

import com.tencent.qplus.service.BuddyAddMessage;

/**
 * "发起会话" once the requester is a friend: opens the chat and closes the dialog.
 */
class SuccessChatListener implements View.OnClickListener
{
    private final AlertDialog dialog;

    private final BuddyAddMessage message;

    SuccessChatListener(AlertDialog dialog, BuddyAddMessage message)
    {
        this.dialog = dialog;
        this.message = message;
    }

    public void onClick(View v)
    {
        BuddyAddDialogHelper.openChatFrame(dialog, message.getFromUin());
    }
}
