/*
 * The checks run when the task runs, not when it was posted. The popup must exist, must not
 * already be showing, and the activity must not be finishing before the popup is anchored below
 * the transfer-manager button.
 */
package com.tencent.android.pad.im.ui;

/** Shows the transfer window under its button, unless it is open or the window has closed. */
class ShowPopupTask implements Runnable
{
    final ChatFrameActivity activity;

    ShowPopupTask(ChatFrameActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        if (activity.fileTransferPopup != null && !activity.fileTransferPopup.isShowing()
                && !activity.isFinishing())
            activity.fileTransferPopup.showAsDropDown(activity.fileTransferMgrButton);
    }
}
