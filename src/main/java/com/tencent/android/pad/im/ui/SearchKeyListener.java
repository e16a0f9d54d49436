/*
 * Handles the search box's Enter and Back keys itself, and lets every other key through to the
 * default handling by returning false.
 */
package com.tencent.android.pad.im.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keys of the city search box: Enter hides the keyboard over the results, Back leaves the search.
 */
public class SearchKeyListener implements View.OnKeyListener
{
    private final CityPopupManager manager;

    public SearchKeyListener(CityPopupManager manager)
    {
        this.manager = manager;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Both the down and up events of Enter are consumed so the box never sees them, but the
        // keyboard is hidden only on the up event, once per press.
        if (keyCode == KeyEvent.KEYCODE_ENTER)
        {
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The text is cleared and the flipper's first child shown on release; consuming Back
            // on both events keeps the default Back handling from running.
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                manager.searchEditText.setText("");
                manager.flipper.setDisplayedChild(0);
            }
            return true;
        }
        return false;
    }
}
