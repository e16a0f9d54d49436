/*
 * Starts the chat window's picture pick from a button, through the same pickImage that a type 0
 * file source row calls.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;

/** Picks a picture from the gallery and sends it as a file. */
class PicFolderClickListener implements View.OnClickListener
{
    final ChatFrameActivity activity;

    PicFolderClickListener(ChatFrameActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.pickImage();
    }
}
