/*
 * Click listener that clears the photo search box in SharePhotoActivity.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;

/** Empties the search box. */
class ClearSearchClickListener implements View.OnClickListener
{
    final SharePhotoActivity activity;

    ClearSearchClickListener(SharePhotoActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        // Any listener on the box sees the change as an ordinary edit.
        activity.searchEditText.setText("");
    }
}
