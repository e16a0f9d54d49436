package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;

/**
 * "确定": closes the offline notice.
 */
class LostConnOkClickListener implements DialogInterface.OnClickListener {
    private final UnusualOfflineActivity activity;

    LostConnOkClickListener(UnusualOfflineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
