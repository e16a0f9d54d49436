/*
 * City picker cancel button that clears the search text and returns the flipper to its first page.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;

/**
 * Leaves the city search: the text is cleared and the history shown.
 */
public class CityCancelClickListener implements View.OnClickListener
{
    private final CityPopupManager manager;

    public CityCancelClickListener(CityPopupManager manager)
    {
        this.manager = manager;
    }

    public void onClick(View v)
    {
        // Clearing the text also fires CitySearchTextWatcher, which refilters the list with the
        // empty text.
        manager.searchEditText.setText("");
        manager.flipper.setDisplayedChild(0);
    }
}
