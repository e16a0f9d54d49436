/*
 * Launches the system Wi-Fi settings screen with an implicit intent from the plain Activity passed
 * in, not from the chat activity; this code does not dismiss the dialog itself.
 */
package com.tencent.android.pad.im.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** "设置" in the no-Wi-Fi dialog: opens the system's Wi-Fi settings. */
class WifiSettingsClickListener implements DialogInterface.OnClickListener
{
    final ChatFrameActivity chatActivity;

    private final Activity activity;

    WifiSettingsClickListener(ChatFrameActivity chatActivity, Activity activity)
    {
        this.chatActivity = chatActivity;
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
