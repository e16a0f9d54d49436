/*
 * Casts the DialogInterface to Dialog and closes it through DialogUtils with the flag true, rather
 * than relying on the button's own dismissal, because the send made the dialog unclosable.
 */
package com.tencent.android.pad.im.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.tencent.android.pad.paranoid.utils.DialogUtils;

/**
 * "关闭" once the request is sent: closes the dialog, which the send kept open.
 */
class VerifySentCloseListener implements DialogInterface.OnClickListener
{
    final AddFriendActivity activity;

    VerifySentCloseListener(AddFriendActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        DialogUtils.closeDialog((Dialog) dialog, true);
    }
}
