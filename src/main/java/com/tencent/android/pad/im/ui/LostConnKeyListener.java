package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * BACK on the offline notice does what "确定" does; other keys go on as usual.
 */
class LostConnKeyListener implements DialogInterface.OnKeyListener {
    private final UnusualOfflineActivity activity;

    LostConnKeyListener(UnusualOfflineActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
            activity.finish();
        }
        return true;
    }
}
