/*
 * Opens the file browser on received files, either from a button or from a list row.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
import android.widget.AdapterView;

import com.tencent.android.pad.filetransfer.FileMessage;

/** Opens the folder of received files in the file browser: the button, or a received file's row. */
class OpenFolderClickListener implements View.OnClickListener, AdapterView.OnItemClickListener
{
    final ChatFrameActivity activity;

    OpenFolderClickListener(ChatFrameActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        // Passes a fresh time-based value and true, where FileSourceClickListener passes false.
        activity.openFileBrowser(String.valueOf(System.currentTimeMillis()), true);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Rows still sending are ignored; each item must be a FileMessage, or the cast throws.
        if (!((FileMessage) parent.getItemAtPosition(position)).isSending())
            onClick(view);
    }
}
