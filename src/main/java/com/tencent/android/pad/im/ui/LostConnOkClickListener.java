/*
 * A separate type for the lost-connection notice, whose OK dismisses and finishes exactly as its
 * parent does.
 */
package com.tencent.android.pad.im.ui;

/**
 * "确定" on the lost-connection notice: the same as on the kicked-off notice.
 */
class LostConnOkClickListener extends KickOffOkClickListener {
    LostConnOkClickListener(UnusualOfflineActivity activity) {
        super(activity);
    }
}
