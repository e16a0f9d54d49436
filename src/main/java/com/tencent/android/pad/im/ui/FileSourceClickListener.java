/*
 * Routes a tap in the file source dialog, by the row's type value, to the picture picker, the song
 * picker or the file browser.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Map;

/**
 * A row of the file source dialog: its "type" says which, 0 a picture, 1 a song, 2 any other file
 * from the file browser.
 */
class FileSourceClickListener implements DialogInterface.OnClickListener
{
    final ChatFrameActivity activity;

    /**
     * Rows in the order shown, so which indexes them directly; each row must hold an Integer under
     * type.
     */
    private final ArrayList<Map<String, Object>> rows;

    FileSourceClickListener(ChatFrameActivity activity, ArrayList<Map<String, Object>> rows)
    {
        this.activity = activity;
        this.rows = rows;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        int type = (Integer) rows.get(which).get("type");
        // Any type other than 0 or 1 falls through to the file browser, which gets a fresh
        // time-based value and false.
        if (type == 0)
            activity.pickImage();
        else if (type == 1)
            activity.pickMusic();
        else
            activity.openFileBrowser(String.valueOf(System.currentTimeMillis()), false);
    }
}
