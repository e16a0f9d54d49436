/*
 * Handles the continue choice in the video warning: it records that the warning was seen, then
 * starts the video call from the chat window.
 */
package com.tencent.android.pad.im.ui;

import android.app.Activity;
import android.content.DialogInterface;

/** "继续视频" in the video warning: the warning is not shown again and the call starts. */
class ContinueVideoClickListener implements DialogInterface.OnClickListener
{
    final ChatFrameActivity chatActivity;

    /**
     * The activity through which the shown flag is stored; it may differ from the chat window.
     */
    private final Activity activity;

    ContinueVideoClickListener(ChatFrameActivity chatActivity, Activity activity)
    {
        this.chatActivity = chatActivity;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Recorded before launching, so the warning stays recorded even if the launch fails.
        ChatFrameActivity.setVideoToastShown(activity);
        chatActivity.launchVideoActivity();
    }
}
