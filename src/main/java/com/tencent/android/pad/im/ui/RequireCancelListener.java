/*
 * Dismisses a friend request dialog on cancel without sending any answer, so the request stays
 * open.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;

/**
 * "取消" on a friend request: leaves it unanswered and closes the dialog.
 */
class RequireCancelListener implements DialogInterface.OnClickListener
{
    final BuddyAddDialogHelper helper;

    RequireCancelListener(BuddyAddDialogHelper helper)
    {
        this.helper = helper;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
