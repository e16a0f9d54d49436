/*
 * Starts a new login through the IM client and finishes the offline notice's activity.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.log.Log;

/**
 * "重新登录": opens the login screen and closes the offline notice.
 */
class KickOffRestartClickListener implements DialogInterface.OnClickListener {
    private final UnusualOfflineActivity activity;

    KickOffRestartClickListener(UnusualOfflineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            IMClient.getInstance().login();
        } catch (ImException e) {
            Log.error("UnusualOfflineActivity", e);
        }
        activity.finish();
    }
}
