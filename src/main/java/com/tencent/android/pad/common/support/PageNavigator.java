/*
 * Holds the activity whose pages are navigated; it is set once, at construction.
 */
package com.tencent.android.pad.common.support;

import android.app.Activity;

/**
 * Page navigation of an activity.
 */
public class PageNavigator
{
    private final Activity activity;

    public PageNavigator(Activity activity)
    {
        this.activity = activity;
    }
}
