/*
 * Turns the picked list index into a status code and hands it straight to the activity's status
 * change.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;

/**
 * The status picked in the status_choices list: online (100), away (101), hidden (102).
 */
class StatusChoiceListener implements DialogInterface.OnClickListener {
    private final RequestLoginActivity activity;

    StatusChoiceListener(RequestLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0, and any index other than 1 or 2, falls through to 100.
        activity.changeOnlineStatus(which == 1 ? 101 : which == 2 ? 102 : 100);
    }
}
