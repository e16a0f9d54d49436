/*
 * Only dismisses the dialog; nothing is called on the activity, so no video call is set up from
 * this button.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;

/** "停止视频" in the video warning: the call is not started. */
class StopVideoClickListener implements DialogInterface.OnClickListener
{
    final ChatFrameActivity activity;

    StopVideoClickListener(ChatFrameActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
