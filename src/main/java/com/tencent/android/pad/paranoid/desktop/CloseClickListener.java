/*
 * Finishes the about activity it was built with when the close button is clicked, which ends the
 * panel.
 */
package com.tencent.android.pad.paranoid.desktop;

import android.view.View;

/**
 * The about panel's close button.
 */
public class CloseClickListener implements View.OnClickListener
{
    private final AboutUsActivity activity;

    public CloseClickListener(AboutUsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
