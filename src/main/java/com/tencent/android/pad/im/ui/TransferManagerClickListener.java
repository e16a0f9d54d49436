/*
 * Toggles on the popup's current state. When no popup exists yet the else branch runs, so
 * refreshTransferPopup is called both when the popup is null and when it is closed.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;

/** Opens the transfer window, or closes it when it is open. */
class TransferManagerClickListener implements View.OnClickListener
{
    final ChatFrameActivity activity;

    TransferManagerClickListener(ChatFrameActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        if (activity.fileTransferPopup != null && activity.fileTransferPopup.isShowing())
            activity.fileTransferPopup.dismiss();
        else
            activity.refreshTransferPopup();
    }
}
