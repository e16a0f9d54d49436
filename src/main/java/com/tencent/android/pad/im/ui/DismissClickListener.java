/*
 * Handles the close button of the system message dialog by dismissing the dialog it was given.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;

/**
 * "关闭" on the system message: closes it; its dismiss ends the activity.
 */
class DismissClickListener implements DialogInterface.OnClickListener
{
    final SystemMessageDialog activity;

    DismissClickListener(SystemMessageDialog activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // The dialog passed in is dismissed whichever button was pressed, since which is not read.
        dialog.dismiss();
    }
}
