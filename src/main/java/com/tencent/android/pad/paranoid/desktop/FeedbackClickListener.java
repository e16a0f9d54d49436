/*
 * Click handler that opens the feedback page: each tap starts a VIEW intent from the
 * AboutUsActivity it was built with, and the system picks the app that shows the address.
 */
package com.tencent.android.pad.paranoid.desktop;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tencent.qplus.net.HostManager;

/**
 * Opens the feedback page in the browser.
 */
public class FeedbackClickListener implements View.OnClickListener
{
    static final String FEEDBACK_URL = "http://portal.example/feedback";

    private final AboutUsActivity activity;

    public FeedbackClickListener(AboutUsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // The constant goes through HostManager.map before parsing, so the address opened is
        // whatever that mapping returns for it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HostManager.map(FEEDBACK_URL))));
    }
}
