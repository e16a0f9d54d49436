/*
 * Only dismisses the dialog; nothing in the chat activity is called.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;

/** "取消" in the no-Wi-Fi dialog. */
class WifiCancelClickListener implements DialogInterface.OnClickListener
{
    final ChatFrameActivity activity;

    WifiCancelClickListener(ChatFrameActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
