/*
 * Opens the stored system info's URL in the browser activity, with the system message dialog as
 * the launching context. The dialog and button index are not used.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;

import com.tencent.android.pad.tt.TTBrowserActivity;
import com.tencent.qplus.data.SystemInfo;

/**
 * "查看详情": opens the system message's details page in the browser.
 */
class ShowDetailClickListener implements DialogInterface.OnClickListener
{
    final SystemMessageDialog activity;

    private final SystemInfo info;

    ShowDetailClickListener(SystemMessageDialog activity, SystemInfo info)
    {
        this.activity = activity;
        this.info = info;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        TTBrowserActivity.open(activity, info.getUrl());
    }
}
