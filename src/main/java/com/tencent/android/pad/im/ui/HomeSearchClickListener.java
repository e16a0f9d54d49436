/*
 * Switches the city picker's flipper to the search page and puts focus in its text field.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;

/**
 * The search button of the history page: opens the city search (page 2).
 */
public class HomeSearchClickListener implements View.OnClickListener
{
    private final CityPopupManager manager;

    public HomeSearchClickListener(CityPopupManager manager)
    {
        this.manager = manager;
    }

    public void onClick(View v)
    {
        manager.flipper.setDisplayedChild(2);
        // Focus follows the flip, so typing lands in the search field straight away.
        manager.searchEditText.requestFocus();
    }
}
