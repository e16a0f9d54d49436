/*
 * Closes the dialog whose button was pressed; it holds no state, so one instance can serve any
 * dialog.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;

/**
 * "完成" on the already-a-friend dialog: closes it.
 */
class DoneClickListener implements DialogInterface.OnClickListener
{
    DoneClickListener()
    {
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
