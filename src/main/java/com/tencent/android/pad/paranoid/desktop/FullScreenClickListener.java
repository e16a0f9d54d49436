/*
 * Click handler for a widget's full-screen button; each tap calls toggleFullScreen on the
 * DesktopWidgetActivity given at construction, which decides the new state.
 */
package com.tencent.android.pad.paranoid.desktop;

import android.view.View;

/**
 * A widget's full-screen button.
 */
public class FullScreenClickListener implements View.OnClickListener
{
    private final DesktopWidgetActivity widget;

    public FullScreenClickListener(DesktopWidgetActivity widget)
    {
        this.widget = widget;
    }

    @Override
    public void onClick(View v)
    {
        widget.toggleFullScreen();
    }
}
