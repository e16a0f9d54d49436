/*
 * On each click, asks the chat activity to open the camera, passing the current time in
 * milliseconds as a string, so each click hands over a fresh value.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;

/** Takes a picture with the camera for the chat. */
class ScreenshotClickListener implements View.OnClickListener
{
    final ChatFrameActivity activity;

    ScreenshotClickListener(ChatFrameActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.openCamera(String.valueOf(System.currentTimeMillis()));
    }
}
