/*
 * Extends the city weather display with the city name taken from the located weather.
 */
package com.tencent.android.pad.im.ui;

import org.json.JSONObject;

/**
 * Shows the weather of the city the server located: the city's name, then its weather.
 */
public class LocatedWeatherHandler extends CityWeatherHandler
{
    public LocatedWeatherHandler(UserWidget userWidget)
    {
        super(userWidget);
    }

    @Override
    void showWeather(JSONObject weather) throws Exception
    {
        // The name is stored and shown before the inherited display runs; a reply without city
        // throws from getString before anything changes.
        userWidget.city = weather.getString("city");
        userWidget.cityText.setText(userWidget.city);
        super.showWeather(weather);
    }
}
