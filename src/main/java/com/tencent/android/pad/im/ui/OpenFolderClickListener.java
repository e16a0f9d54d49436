package com.tencent.android.pad.im.ui;

import android.view.View;

/** Opens the folder of received files in the file browser. */
class OpenFolderClickListener implements View.OnClickListener
{
    final ChatFrameActivity activity;

    OpenFolderClickListener(ChatFrameActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.openFileBrowser(String.valueOf(System.currentTimeMillis()), true);
    }
}
