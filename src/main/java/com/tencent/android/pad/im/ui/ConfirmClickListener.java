/*
 * Dialog button listener that only dismisses its dialog. The helper it holds is never used here.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;

/**
 * "确认" on a result: closes the dialog; its dismiss ends the helper.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener
{
    final BuddyAddDialogHelper helper;

    ConfirmClickListener(BuddyAddDialogHelper helper)
    {
        this.helper = helper;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Closing is all this does; the dialog's dismiss handling does the rest.
        dialog.dismiss();
    }
}
