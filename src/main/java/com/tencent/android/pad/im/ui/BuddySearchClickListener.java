/*
 * Button listener that starts the buddy search; the activity reads the typed number itself.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;

/**
 * "查找": looks the number up.
 */
class BuddySearchClickListener implements View.OnClickListener
{
    final BuddySearchActivity activity;

    BuddySearchClickListener(BuddySearchActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        // The search reply comes back through BuddySearchCallback.
        activity.search();
    }
}
