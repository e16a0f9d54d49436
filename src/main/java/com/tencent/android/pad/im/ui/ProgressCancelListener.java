/*
 * Finishes the share activity when its progress dialog is cancelled.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;

/** Cancelling the picture's progress gives up the share and closes the window. */
class ProgressCancelListener implements DialogInterface.OnCancelListener
{
    final SharePhotoActivity activity;

    ProgressCancelListener(SharePhotoActivity activity)
    {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog)
    {
        // ImageCopyTask then sees isFinishing and drops its result, so no chat opens.
        activity.finish();
    }
}
