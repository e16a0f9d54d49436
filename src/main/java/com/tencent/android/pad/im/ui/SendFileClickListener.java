/*
 * Hands the click to the activity's file-source dialog; the clicked view is not used.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;

/** Asks where the file to send comes from. */
class SendFileClickListener implements View.OnClickListener
{
    final ChatFrameActivity activity;

    SendFileClickListener(ChatFrameActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.showFileSourceDialog();
    }
}
