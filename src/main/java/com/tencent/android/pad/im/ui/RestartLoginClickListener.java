/*
 * Reuses the kicked-off restart behaviour unchanged; the constructor only passes the activity on.
 */
package com.tencent.android.pad.im.ui;

/**
 * "重新登录" on the lost-connection notice: the same as on the kicked-off notice.
 */
class RestartLoginClickListener extends KickOffRestartClickListener {
    RestartLoginClickListener(UnusualOfflineActivity activity) {
        super(activity);
    }
}
