/*
 * Click handler for one desktop tile: it keeps the Intent for that tile's widget and hands it to
 * DesktopActivity.openWidget on each tap, so every tile needs its own listener.
 */
package com.tencent.android.pad.paranoid.desktop;

import android.content.Intent;
import android.view.View;

/**
 * A widget's tile on the desktop: opens that widget.
 */
public class WidgetTileClickListener implements View.OnClickListener
{
    private final DesktopActivity desktop;

    private final Intent intent;

    public WidgetTileClickListener(DesktopActivity desktop, Intent intent)
    {
        this.desktop = desktop;
        this.intent = intent;
    }

    @Override
    public void onClick(View v)
    {
        desktop.openWidget(intent);
    }
}
