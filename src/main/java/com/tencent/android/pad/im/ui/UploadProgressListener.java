/*
 * Progress reports are posted through TaskRunner rather than applied directly. The dialog is
 * looked up only when the post runs, so a dialog cleared in between is skipped by the null check.
 */
package com.tencent.android.pad.im.ui;

import com.tencent.qplus.data.IImageUploadProcessListener;
import com.tencent.qplus.task.TaskRunner;

/** Shows the shared picture's upload in the progress dialog. */
class UploadProgressListener implements IImageUploadProcessListener
{
    final SharePhotoActivity activity;

    UploadProgressListener(SharePhotoActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The percent is captured as a final value so the posted runnable shows the value of this
     * report.
     */
    public void onProgress(final int percent)
    {
        TaskRunner.post(new Runnable()
        {
            public void run()
            {
                if (activity.progressDialog != null)
                    activity.progressDialog.setProgress(percent);
            }
        });
    }
}
