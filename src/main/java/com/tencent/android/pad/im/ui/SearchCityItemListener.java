/*
 * Reads the clicked city from the manager's adapter by position, ignores the placeholder row, then
 * records it in the shared history list before asking the manager to show that city on the widget.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * A city picked from the search results (not the no-result row): saved in the history, its
 * weather shown.
 */
public class SearchCityItemListener implements AdapterView.OnItemClickListener
{
    private final CityPopupManager manager;

    private final UserWidget userWidget;

    private final List<String> historyCities;

    public SearchCityItemListener(CityPopupManager manager, UserWidget userWidget, List<String> historyCities)
    {
        this.manager = manager;
        this.userWidget = userWidget;
        this.historyCities = historyCities;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        String city = (String) manager.cityAdapter.getItem(position);
        // The placeholder is an ordinary entry of the same adapter, so it is told apart only by
        // its text; picking it changes nothing.
        if (CityPopupManager.NO_RESULT_TEXT.equals(city))
        {
            return;
        }
        HotCityItemListener.addHistory(manager, historyCities, city);
        manager.selectCity(userWidget, city);
    }
}
