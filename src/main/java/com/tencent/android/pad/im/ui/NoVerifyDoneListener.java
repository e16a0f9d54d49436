/*
 * Closes the friend-added dialog through DialogUtils.closeDialog with true, the same call
 * RefusedCloseListener uses for the refusal dialog.
 */
package com.tencent.android.pad.im.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.tencent.android.pad.paranoid.utils.DialogUtils;

/**
 * "完成" on the friend-added dialog: closes it.
 */
class NoVerifyDoneListener implements DialogInterface.OnClickListener
{
    final AddFriendActivity activity;

    NoVerifyDoneListener(AddFriendActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        DialogUtils.closeDialog((Dialog) dialog, true);
    }
}
