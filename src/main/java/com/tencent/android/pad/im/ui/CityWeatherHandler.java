/*
 * Handles the weather reply for the user widget: it sets the weather picture and a text of the
 * weather words and temperature, or a cloud and a failure text when the server reports an error.
 */
package com.tencent.android.pad.im.ui;

import com.tencent.android.pad.im.utils.HttpTasks;
import com.xiaozhu.tencent.android.pad.R;

import org.json.JSONObject;

/**
 * Shows the weather the server sent for the chosen city: its picture and temperature.
 */
public class CityWeatherHandler implements HttpTasks.ResponseHandler
{
    final UserWidget userWidget;

    public CityWeatherHandler(UserWidget userWidget)
    {
        this.userWidget = userWidget;
    }

    public void onResponse(String body) throws Exception
    {
        JSONObject reply = new JSONObject(body);
        // A nonzero retcode shows the cloud picture with the failure string instead of leaving an
        // older weather shown.
        if (reply.getInt("retcode") != 0)
        {
            userWidget.weatherImage.setImageDrawable(userWidget.cloudDrawable);
            userWidget.tempText.setText(R.string.widget_weather_failed);
            return;
        }
        // A missing result or a missing field throws out of onResponse to the caller.
        showWeather(reply.getJSONObject("result"));
    }

    /** The picture follows the weather's words: snow, rain, sun; any other shows the cloud. */
    void showWeather(JSONObject weather) throws Exception
    {
        String words = weather.getString("weather");
        // The checks run in order, so words that hold both snow and rain show snow, and rain beats
        // sun.
        if (words.contains("雪"))
        {
            userWidget.weatherImage.setImageResource(R.drawable.wether_snow);
        }
        else if (words.contains("雨"))
        {
            userWidget.weatherImage.setImageResource(R.drawable.wether_rain);
        }
        else if (words.contains("晴"))
        {
            userWidget.weatherImage.setImageResource(R.drawable.wether_sun);
        }
        else
        {
            userWidget.weatherImage.setImageDrawable(userWidget.cloudDrawable);
        }
        // For example, words "晴" with temp "25℃" give the sun picture and the text "晴 25℃".
        userWidget.tempText.setText(words + " " + weather.getString("temp"));
    }
}
