/*
 * Dialog button handler that closes the dialog through DialogUtils.closeDialog.
 */
package com.tencent.android.pad.im.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.tencent.android.pad.paranoid.utils.DialogUtils;

/**
 * "完成" after a right answer: closes the answer dialog, which the send kept open.
 */
class AnswerDoneListener implements DialogInterface.OnClickListener
{
    final AddFriendActivity activity;

    AnswerDoneListener(AddFriendActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // The cast to Dialog is needed because closeDialog takes a Dialog rather than the
        // DialogInterface that the callback receives.
        DialogUtils.closeDialog((Dialog) dialog, true);
    }
}
