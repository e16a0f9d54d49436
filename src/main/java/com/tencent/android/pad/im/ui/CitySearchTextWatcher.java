/*
 * Filters the city list as the user types. The typed text is passed to the city adapter's filter,
 * whose rules decide what matches.
 */
package com.tencent.android.pad.im.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the city list by the typed text, as a name or its pinyin.
 */
public class CitySearchTextWatcher implements TextWatcher
{
    private final CityPopupManager manager;

    public CitySearchTextWatcher(CityPopupManager manager)
    {
        this.manager = manager;
    }

    /**
     * The filter reads only the finished text, so the per-character callbacks do nothing.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    public void afterTextChanged(Editable s)
    {
        // Android's Filter runs each request off the UI thread and publishes the result later, so
        // fast typing gives one request per edit.
        manager.cityAdapter.getFilter().filter(s);
    }
}
