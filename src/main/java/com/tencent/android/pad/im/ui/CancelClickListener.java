/*
 * Dialog button listener that only dismisses its dialog. The helper it holds is never used here.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;

/**
 * "取消" on a result: closes the dialog; its dismiss ends the helper.
 */
class CancelClickListener implements DialogInterface.OnClickListener
{
    final BuddyAddDialogHelper helper;

    CancelClickListener(BuddyAddDialogHelper helper)
    {
        this.helper = helper;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Closing is all this does; what follows the dismiss is left to the dialog's own
        // listeners.
        dialog.dismiss();
    }
}
