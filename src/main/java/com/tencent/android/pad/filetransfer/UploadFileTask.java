package com.tencent.android.pad.filetransfer;

import android.content.Context;
import android.net.Uri;

import com.tencent.qplus.log.Log;
import com.tencent.qplus.net.HostManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one file to the IM server, which keeps it and offers it to the friend. Runs in the
 * manager's queue; progress goes into the FileMessage, the result to the callback on the UI thread.
 */
public class UploadFileTask implements Runnable
{
    public interface UploadCallback
    {
        void onUploadFinished(FileMessage fileMessage, boolean success);
    }

    private static final String TAG = "Pandroid.UploadFileTask";

    private final String friendUin;

    private final File file;

    private final int fileType;

    final FileMessage fileMessage;

    UploadCallback callback;

    private volatile boolean cancelled;

    public UploadFileTask(Context app, String friendUin, File file, int fileType, FileMessage fileMessage)
    {
        this.friendUin = friendUin;
        this.file = file;
        this.fileType = fileType;
        this.fileMessage = fileMessage;
    }

    public void setCallback(UploadCallback callback)
    {
        this.callback = callback;
    }

    public void execute()
    {
        FileTransferManager.getInstance().enqueue(this);
    }

    void cancel()
    {
        cancelled = true;
    }

    public void run()
    {
        if (cancelled)
            return;
        FileTransferManager manager = FileTransferManager.getInstance();
        fileMessage.setProgress(0);
        manager.postStarted(this);
        boolean success = false;
        try
        {
            String url = Uri.parse(HostManager.map("http://im.example/file/upload")).buildUpon()
                    .appendQueryParameter("from", fileMessage.getSelfUin()).appendQueryParameter("to", friendUin)
                    .appendQueryParameter("name", file.getName())
                    .appendQueryParameter("type", String.valueOf(fileType)).build().toString();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            long length = file.length();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setFixedLengthStreamingMode(length);
            InputStream in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            byte[] buffer = new byte[8192];
            long sent = 0;
            int n;
            try
            {
                while (!cancelled && (n = in.read(buffer)) != -1)
                {
                    out.write(buffer, 0, n);
                    sent += n;
                    int percent = (int) (sent * 100 / length);
                    // 100 is left for the server's answer.
                    if (percent < 100 && percent != fileMessage.getProgress())
                    {
                        fileMessage.setProgress(percent);
                        manager.postProgress(this);
                    }
                }
            }
            finally
            {
                in.close();
            }
            if (cancelled)
            {
                conn.disconnect();
                return;
            }
            out.close();
            InputStream body = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            while ((n = body.read(buffer)) != -1)
                reply.write(buffer, 0, n);
            body.close();
            success = new JSONObject(reply.toString("UTF-8")).getInt("retcode") == 0;
        }
        catch (Exception e)
        {
            Log.error(TAG, e);
        }
        if (success)
            fileMessage.setProgress(100);
        manager.postFinished(this, success);
    }
}
