/*
 * Dialog button handler that only marks the dialog as closable again, through DialogUtils.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;

import com.tencent.android.pad.paranoid.utils.DialogUtils;

/**
 * The second button of the question dialog before the answer is right: closes the dialog.
 */
class AnswerChatStartListener implements DialogInterface.OnClickListener
{
    final AddFriendActivity activity;

    AnswerChatStartListener(AddFriendActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // It doesn't dismiss the dialog itself; it only lets the dialog close.
        DialogUtils.setDialogClosable(dialog, true);
    }
}
