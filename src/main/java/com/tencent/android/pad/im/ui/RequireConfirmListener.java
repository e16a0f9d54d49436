/*
 * Dismisses the added-you dialog on confirm; like the cancel listener, it sends nothing.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;

/**
 * "确定" on the added-you dialog: closes it.
 */
class RequireConfirmListener implements DialogInterface.OnClickListener
{
    final BuddyAddDialogHelper helper;

    RequireConfirmListener(BuddyAddDialogHelper helper)
    {
        this.helper = helper;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
