/*
 * Flips the city picker to its hot-cities page.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;

/**
 * Opens the city picker's page of hot cities (page 1; 0 is the history, 2 the search).
 */
public class HotCityClickListener implements View.OnClickListener
{
    private final CityPopupManager manager;

    public HotCityClickListener(CityPopupManager manager)
    {
        this.manager = manager;
    }

    public void onClick(View v)
    {
        // Only the flipper child changes; unlike the two search buttons, this gives no view the
        // focus.
        manager.flipper.setDisplayedChild(1);
    }
}
