/*
 * Sends one file to the IM server as a URL-encoded POST whose data field is the file in URL-safe
 * Base64, streamed in chunks so the whole file is never held in memory. execute hands the task to
 * FileTransferManager, whose queue calls run on its upload thread. run calls transfer, which a
 * download replaces, and reports start, progress and result back through the manager. The static
 * upload also serves uploadPicture, which copies the server's reply into an Intent.
 */
package com.tencent.android.pad.filetransfer;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.qplus.conn.HttpContext;
import com.tencent.qplus.data.IImageUploadProcessListener;
import com.tencent.qplus.log.Log;
import com.tencent.qplus.net.HostManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Future;

/**
 * Uploads one file to the IM server, which keeps it and offers it to the friend. Runs in the
 * manager's queue; progress goes into the FileMessage, the result to the callback on the UI thread.
 */
public class UploadFileTask implements Runnable, IImageUploadProcessListener
{
    public interface UploadCallback
    {
        void onUploadFinished(FileMessage fileMessage, boolean success);
    }

    private static final String TAG = "Pandroid.UploadFileTask";

    /**
     * A multiple of 3, so every full chunk encodes with no padding and the pieces joined equal the
     * encoding of the whole file: 12288 bytes become 16384 characters.
     */
    private static final int CHUNK = 3 * 4096;

    private final String friendUin;

    final File file;

    private final int fileType;

    final FileMessage fileMessage;

    /**
     * Told on the UI thread after the result; may be null.
     */
    UploadCallback callback;

    /** The upload in the manager's queue, cancelled by cancelAll. */
    Future<?> future;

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

    public void run()
    {
        FileTransferManager manager = FileTransferManager.getInstance();
        // Replaces the waiting mark set by enqueue, so listeners told by postStarted see the
        // upload at 0.
        fileMessage.setProgress(0);
        manager.postStarted(this);
        boolean success = false;
        try
        {
            transfer();
            success = true;
        }
        catch (Exception e)
        {
            // Any failure, including the interrupt from cancelAll, is logged and reported as
            // unsuccessful rather than thrown to the executor.
            Log.error(TAG, e);
        }
        // 100 is set only here, after the server's reply, because onProgress never sets it.
        if (success)
            fileMessage.setProgress(100);
        manager.postFinished(this, success);
    }

    /** The upload; a download overrides it. */
    void transfer() throws IOException
    {
        upload("/file/upload", file, this, "to", friendUin, "name", file.getName(), "type", String.valueOf(fileType));
    }

    /** From upload(): 100 is left for the server's answer. */
    public void onProgress(int percent)
    {
        // Only a changed percent below 100 posts to the UI thread, so many chunks within the same
        // percent cause one update: 50000 of 100000 bytes sent gives 50, and a later chunk still
        // at 50 posts nothing.
        if (percent < 100 && percent != fileMessage.getProgress())
        {
            fileMessage.setProgress(percent);
            FileTransferManager.getInstance().postProgress(this);
        }
    }

    /**
     * Uploads a picture for the chat ("fast image") and puts what the server replied into result as
     * the extras the chat window reads: IMGSIG, IMGKEY, IMGSIP, IMGSPORT and IMGFILEID.
     */
    public static void uploadPicture(File picture, IImageUploadProcessListener listener, Intent result)
            throws IOException
    {
        JSONObject reply = upload("/image/upload", picture, listener);
        // A key missing from the reply is put as an empty extra rather than failing the upload.
        result.putExtra("IMGSIG", reply.optString("sig"));
        result.putExtra("IMGKEY", reply.optString("key"));
        result.putExtra("IMGSIP", reply.optString("ip"));
        result.putExtra("IMGSPORT", reply.optString("port"));
        result.putExtra("IMGFILEID", reply.optString("fileId"));
    }

    /**
     * Posts a file to path on the IM server as the form field "data" (URL-safe Base64), after the
     * given names and values and the session's uin and key, and returns the reply's result. The
     * listener hears the percent sent; an interrupt of the thread stops the upload.
     */
    public static JSONObject upload(String path, File file, IImageUploadProcessListener listener,
            String... namesAndValues) throws IOException
    {
        HttpContext context = ImManager.getHttpContext();
        StringBuilder form = new StringBuilder();
        // Names and values come in pairs, and a trailing name without a value is skipped: ("to",
        // "123", "name", "a b.txt") gives "to=123&name=a+b.txt&" before uin and session.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2)
            form.append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"))
                    .append('&');
        form.append("uin=").append(URLEncoder.encode(String.valueOf(context.getUin()), "UTF-8"));
        form.append("&session=").append(URLEncoder.encode(String.valueOf(context.getSession()), "UTF-8"));
        // data comes last and its value is not URL-encoded, because URL-safe Base64 without
        // padding uses only letters, digits, - and _.
        form.append("&data=");
        byte[] head = form.toString().getBytes("UTF-8");
        long length = file.length();
        // Base64 without padding: 4 characters for every 3 bytes, 2 or 3 for the last 1 or 2.
        long encodedLength = length / 3 * 4 + (length % 3 == 0 ? 0 : length % 3 + 1);
        HttpURLConnection conn = (HttpURLConnection) new URL(HostManager.map(HttpContext.IM_SERVER + path))
                .openConnection();
        try
        {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length must be fixed before any byte is sent, which is why the encoded length is
            // computed beforehand rather than measured; fixed-length streaming keeps the body out
            // of memory.
            conn.setFixedLengthStreamingMode(head.length + encodedLength);
            OutputStream out = conn.getOutputStream();
            out.write(head);
            InputStream in = new FileInputStream(file);
            try
            {
                byte[] buffer = new byte[CHUNK];
                long sent = 0;
                int n;
                // An empty file sends no data and so never divides by its zero length.
                while ((n = readFully(in, buffer)) > 0)
                {
                    // Checked between chunks, so a cancel takes effect only after the current
                    // chunk has been read; the InterruptedIOException leaves as an IOException.
                    if (Thread.currentThread().isInterrupted())
                        throw new InterruptedIOException("upload cancelled");
                    out.write(Base64.encode(buffer, 0, n, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
                    sent += n;
                    if (listener != null)
                        listener.onProgress((int) (sent * 100 / length));
                }
            }
            finally
            {
                in.close();
            }
            out.close();
            // Reading the reply waits until the server has taken the whole body.
            InputStream body = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = body.read(buffer)) > 0;)
                reply.write(buffer, 0, n);
            body.close();
            JSONObject result = new JSONObject(reply.toString("UTF-8"));
            // A nonzero retcode becomes an IOException carrying errmsg, so callers see a server
            // refusal the same way as a network failure.
            if (result.getInt("retcode") != 0)
                throw new IOException(result.optString("errmsg"));
            return result.getJSONObject("result");
        }
        catch (JSONException e)
        {
            // A reply that is not JSON, or that lacks retcode or result, is wrapped so that the
            // method only ever throws IOException.
            throw new IOException(e);
        }
        finally
        {
            conn.disconnect();
        }
    }

    /** Fills the buffer unless the file ends first, so that only the last chunk is not a multiple of 3. */
    private static int readFully(InputStream in, byte[] buffer) throws IOException
    {
        int total = 0;
        // read may return fewer bytes than asked, so it is called again until the buffer is full
        // or the stream ends; 0 is returned only when the file is already at its end.
        for (int n; total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) > 0;)
            total += n;
        return total;
    }
}
