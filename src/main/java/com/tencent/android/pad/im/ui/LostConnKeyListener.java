/*
 * Gives the lost-connection notice its own listener type, with BACK handling inherited unchanged.
 */
package com.tencent.android.pad.im.ui;

/**
 * BACK on the lost-connection notice does what the kicked-off notice's BACK does.
 */
class LostConnKeyListener extends KickOffKeyListener {
    LostConnKeyListener(UnusualOfflineActivity activity) {
        super(activity);
    }
}
