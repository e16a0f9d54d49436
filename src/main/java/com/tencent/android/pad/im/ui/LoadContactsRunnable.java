/*
 * Refreshes the contact widget's lists one after another, on whichever thread runs it.
 */
package com.tencent.android.pad.im.ui;

/**
 * Posted once the contact widget shows the logged-in lists: brings each list (buddies with the
 * recent contacts, groups, discussions) up to the data the login loaded.
 */
public class LoadContactsRunnable implements Runnable
{
    private final QQWidget widget;

    public LoadContactsRunnable(QQWidget widget)
    {
        this.widget = widget;
    }

    public void run()
    {
        // Three calls in a fixed order, each passing a list's code to onDataChanged.
        widget.onDataChanged(1);
        widget.onDataChanged(2);
        widget.onDataChanged(12);
    }
}
