/*
 * Switches the city picker to the search page from the hot-cities page and focuses the field, as
 * HomeSearchClickListener does from the history page.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;

/**
 * The search button of the hot-cities page: opens the city search (page 2).
 */
public class HotSearchClickListener implements View.OnClickListener
{
    private final CityPopupManager manager;

    public HotSearchClickListener(CityPopupManager manager)
    {
        this.manager = manager;
    }

    public void onClick(View v)
    {
        manager.flipper.setDisplayedChild(2);
        manager.searchEditText.requestFocus();
    }
}
