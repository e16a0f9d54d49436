/*
 * Only the start and the failure of the weather request touch the widget here. On failure, the
 * city line that showed the locating text is cleared and the temperature line shows the failure
 * string.
 */
package com.tencent.android.pad.im.ui;

import com.tencent.android.pad.im.utils.HttpTasks;
import com.xiaozhu.tencent.android.pad.R;

/**
 * Shows that the city is being located, and that the weather could not be had.
 */
public class WeatherTaskListener implements HttpTasks.TaskListener
{
    private final UserWidget userWidget;

    public WeatherTaskListener(UserWidget userWidget)
    {
        this.userWidget = userWidget;
    }

    public void onTaskStarted()
    {
        userWidget.cityText.setText(R.string.widget_locating);
    }

    public void onTaskFailed(Exception e)
    {
        userWidget.cityText.setText("");
        userWidget.tempText.setText(R.string.widget_weather_failed);
    }
}
