/*
 * City picker back button that steps the flipper one page back.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;

/**
 * The city picker's back button: from the hot cities back to the history.
 */
public class CityBackClickListener implements View.OnClickListener
{
    private final CityPopupManager manager;

    public CityBackClickListener(CityPopupManager manager)
    {
        this.manager = manager;
    }

    public void onClick(View v)
    {
        // Goes one child back, so from the first page it wraps to the last, as ViewFlipper does.
        manager.flipper.showPrevious();
    }
}
