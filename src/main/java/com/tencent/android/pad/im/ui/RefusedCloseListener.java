/*
 * Closes the dialog shown for a stranger who refuses all requests, through DialogUtils.closeDialog
 * with true like the other add-friend dialogs.
 */
package com.tencent.android.pad.im.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.tencent.android.pad.paranoid.utils.DialogUtils;

/**
 * "关闭" on the dialog of a stranger who refuses everyone.
 */
class RefusedCloseListener implements DialogInterface.OnClickListener
{
    final AddFriendActivity activity;

    RefusedCloseListener(AddFriendActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        DialogUtils.closeDialog((Dialog) dialog, true);
    }
}
