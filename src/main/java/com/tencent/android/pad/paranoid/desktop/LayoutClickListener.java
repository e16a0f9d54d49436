/*
 * Click handler on the layout around the about panel; a tap finishes the AboutUsActivity it was
 * built with, closing the whole screen.
 */
package com.tencent.android.pad.paranoid.desktop;

import android.view.View;

/**
 * A tap on the area around the about panel closes it.
 */
public class LayoutClickListener implements View.OnClickListener
{
    private final AboutUsActivity activity;

    public LayoutClickListener(AboutUsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
