/*
 * Empties the search results whenever the widget's search popup is dismissed.
 */
package com.tencent.android.pad.im.ui;

import android.widget.PopupWindow;

/**
 * The contact widget's search popup closed (a pick, an outside touch): its results are dropped.
 */
public class PopupDismissListener implements PopupWindow.OnDismissListener
{
    private final QQWidget widget;

    public PopupDismissListener(QQWidget widget)
    {
        this.widget = widget;
    }

    public void onDismiss()
    {
        // A null adapter is skipped, so a dismiss before one is set does nothing.
        if (widget.searchAdapter != null)
        {
            widget.searchAdapter.clear();
        }
    }
}
