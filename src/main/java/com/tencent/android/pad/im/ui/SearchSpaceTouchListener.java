/*
 * Finishes the activity on the first finger-down and consumes every touch event, so the later move
 * and up events of that gesture do nothing else.
 */
package com.tencent.android.pad.im.ui;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the space around the search panel closes the window. */
class SearchSpaceTouchListener implements View.OnTouchListener
{
    final SharePhotoActivity activity;

    SearchSpaceTouchListener(SharePhotoActivity activity)
    {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            activity.finish();
        return true;
    }
}
