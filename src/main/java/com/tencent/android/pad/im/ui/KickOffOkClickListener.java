/*
 * Dismisses the offline notice and finishes the activity that holds it; the lost-connection notice
 * reuses this through a subclass.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;

/**
 * "确定": closes the offline notice.
 */
class KickOffOkClickListener implements DialogInterface.OnClickListener {
    private final UnusualOfflineActivity activity;

    KickOffOkClickListener(UnusualOfflineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
