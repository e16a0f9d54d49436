/*
 * Returns true for every event, including the first down, so the panel claims the whole gesture
 * and no handler behind it sees it.
 */
package com.tencent.android.pad.im.ui;

import android.view.MotionEvent;
import android.view.View;

/** Touches on the search panel stay there, so they do not reach the space around it. */
class SearchWindowTouchListener implements View.OnTouchListener
{
    final SharePhotoActivity activity;

    SearchWindowTouchListener(SharePhotoActivity activity)
    {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        return true;
    }
}
