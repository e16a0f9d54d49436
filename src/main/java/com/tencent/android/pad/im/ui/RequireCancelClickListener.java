/*
 * Dismisses the added-you dialog on cancel, the same single step RequireConfirmListener takes.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;

/**
 * "取消" on the added-you dialog: closes it.
 */
class RequireCancelClickListener implements DialogInterface.OnClickListener
{
    final BuddyAddDialogHelper helper;

    RequireCancelClickListener(BuddyAddDialogHelper helper)
    {
        this.helper = helper;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
