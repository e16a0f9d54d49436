/*
 * Consumes every touch event it gets by returning true, so the event is not passed on. The
 * activity given to the constructor is not kept.
 */
package com.tencent.android.pad.paranoid.desktop;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the touches on the about panel, so they never reach the background that closes it.
 */
public class AboutUsTouchListener implements View.OnTouchListener
{
    public AboutUsTouchListener(AboutUsActivity activity)
    {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return true;
    }
}
