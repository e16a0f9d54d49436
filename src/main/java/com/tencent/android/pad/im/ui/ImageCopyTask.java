/*
 * Shares a cached picture. execute shows the progress dialog and starts a background thread; run
 * copies the cache file to external storage, builds the chat intent and starts the upload, then
 * posts the outcome back to open the chat or show a failure toast. The activity's progressDialog,
 * cacheKey and uploadListener are read on both sides.
 */
package com.tencent.android.pad.im.ui;

import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.tencent.android.pad.filetransfer.UploadFileTask;
import com.tencent.qplus.log.Log;
import com.tencent.qplus.task.TaskRunner;

import java.io.File;

/**
 * Shares the cached picture with the chosen buddy: copies it out of the cache, uploads it while the
 * progress dialog follows, then opens the chat with the picture put in the editor as a fast image.
 */
class ImageCopyTask implements Runnable
{
    private static final String TAG = "Pandroid.ImageCopyTask";

    final SharePhotoActivity.ShareResultCallback callback;

    final SharePhotoActivity activity;

    private final boolean found;

    private final String uin;

    ImageCopyTask(SharePhotoActivity.ShareResultCallback callback, SharePhotoActivity activity, boolean found,
            String uin)
    {
        this.callback = callback;
        this.activity = activity;
        this.found = found;
        this.uin = uin;
    }

    void execute()
    {
        // The dialog belongs to the activity and may still hold an earlier value, so progress is
        // reset before it shows.
        activity.progressDialog.setProgress(0);
        activity.progressDialog.show();
        new Thread(this, TAG).start();
    }

    public void run()
    {
        Intent chat = null;
        try
        {
            File source = new File(activity.getCacheDir(), activity.cacheKey);
            File dir = new File(Environment.getExternalStorageDirectory(), "pad/image");
            // An existing folder is fine here; any failure to write shows up in the copy's result.
            dir.mkdirs();
            // The millisecond clock in the name keeps each share in its own file.
            File picture = new File(dir, "IMG" + System.currentTimeMillis() + ".jpg");
            // A false copy leaves chat null, which the posted step reports as a failure.
            if (SharePhotoActivity.copyFile(source, picture))
            {
                chat = new Intent(activity, ChatFrameActivity.class);
                chat.putExtra(ChatFrameActivity.EXTRA_FRIEND_UIN, uin);
                chat.putExtra("isFastImageUpload", true);
                chat.putExtra("IMGPATH", picture.getAbsolutePath());
                // IMGPATH and IMGDATA carry the same absolute path.
                chat.putExtra("IMGDATA", picture.getAbsolutePath());
                chat.putExtra("MD5STR", CameraActivity.md5(picture));
                UploadFileTask.uploadPicture(picture, activity.uploadListener, chat);
            }
        }
        catch (Exception e)
        {
            Log.error(TAG, e);
            // Any exception, including one from md5 or the upload call, also ends in the failure
            // toast.
            chat = null;
        }
        // Copied into a final local so the anonymous Runnable can capture it.
        final Intent result = chat;
        TaskRunner.post(new Runnable()
        {
            public void run()
            {
                // A cancelled progress dialog has closed the window: the share is given up.
                if (activity.isFinishing())
                    return;
                activity.progressDialog.dismiss();
                if (result == null)
                {
                    Toast.makeText(activity, "图片分享失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                activity.startActivity(result);
                activity.finish();
            }
        });
    }
}
