/*
 * Handles a pick in the hot-cities grid: the city moves to the front of the account's history, in
 * both the saved string and the shown list, and then its weather is requested. addHistory is
 * static and takes the manager and list as arguments.
 */
package com.tencent.android.pad.im.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * A hot city picked: it goes first in the account's history and its weather is shown.
 */
public class HotCityItemListener implements AdapterView.OnItemClickListener
{
    private final CityPopupManager manager;

    /**
     * Ordered like the grid, so position picks the city directly.
     */
    private final String[] hotCities;

    private final UserWidget userWidget;

    private final List<String> historyCities;

    public HotCityItemListener(CityPopupManager manager, String[] hotCities, UserWidget userWidget,
            List<String> historyCities)
    {
        this.manager = manager;
        this.hotCities = hotCities;
        this.userWidget = userWidget;
        this.historyCities = historyCities;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // History is written first, then the weather is requested.
        addHistory(manager, historyCities, hotCities[position]);
        manager.selectCity(userWidget, hotCities[position]);
    }

    /**
     * Puts the city first in the saved history (once), which stays space separated. The shown
     * default of an empty history is not in the saved string, so it is not saved.
     */
    static void addHistory(CityPopupManager manager, List<String> historyCities, String city)
    {
        List<String> saved = new ArrayList<String>();
        saved.add(city);
        // An empty history gives one empty token, and double spaces give empty tokens; the length
        // check drops them all.
        for (String historyCity : manager.historyCities.trim().split(" "))
        {
            // Leaving out the picked city keeps each city once: with history a b c and city b, the
            // result is b a c.
            if (historyCity.length() != 0 && !historyCity.equals(city))
            {
                saved.add(historyCity);
            }
        }
        manager.historyCities = TextUtils.join(" ", saved);
        // The shown list is cleared and refilled in place, so every holder of that list sees the
        // new order.
        historyCities.clear();
        historyCities.addAll(saved);
        // The key is prefixed with the account's uin, so each account keeps its own history.
        manager.saveString(CityPopupManager.uin() + CityPopupManager.HIS_CITIES_KEY,
                manager.historyCities);
    }
}
