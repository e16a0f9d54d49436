/*
 * Shows the weather of a city tapped in the history list.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * A city picked from the history: its weather is shown.
 */
public class HistoryCityItemListener implements AdapterView.OnItemClickListener
{
    private final CityPopupManager manager;

    private final UserWidget userWidget;

    /**
     * Shared with HotCityItemListener.addHistory, which clears and refills it, so a position
     * matches its row only while the adapter shows this same list.
     */
    private final List<String> historyCities;

    public HistoryCityItemListener(CityPopupManager manager, UserWidget userWidget, List<String> historyCities)
    {
        this.manager = manager;
        this.userWidget = userWidget;
        this.historyCities = historyCities;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Unlike a hot city pick, this does not reorder the history; the city goes straight to
        // selectCity.
        manager.selectCity(userWidget, historyCities.get(position));
    }
}
