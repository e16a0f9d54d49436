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
        if (reply.getInt("retcode") != 0)
        {
            userWidget.weatherImage.setImageDrawable(userWidget.cloudDrawable);
            userWidget.tempText.setText(R.string.widget_weather_failed);
            return;
        }
        showWeather(reply.getJSONObject("result"));
    }

    /** The weather codes of the server: sun, cloud, rain, snow; any other shows the cloud. */
    void showWeather(JSONObject weather) throws Exception
    {
        String code = weather.optString("code");
        if ("sun".equals(code))
        {
            userWidget.weatherImage.setImageResource(R.drawable.wether_sun);
        }
        else if ("rain".equals(code))
        {
            userWidget.weatherImage.setImageResource(R.drawable.wether_rain);
        }
        else if ("snow".equals(code))
        {
            userWidget.weatherImage.setImageResource(R.drawable.wether_snow);
        }
        else
        {
            userWidget.weatherImage.setImageDrawable(userWidget.cloudDrawable);
        }
        userWidget.tempText.setText(weather.getString("weather") + " " + weather.getString("temp"));
    }
}
