/*
 * Click handler that finishes the detail activity, returning to whatever started it.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;

/**
 * The detail screen's button when it was opened from a request: goes back.
 */
class BackClickListener implements View.OnClickListener
{
    final BuddyAddDetailActivity activity;

    BackClickListener(BuddyAddDetailActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.finish();
    }
}
