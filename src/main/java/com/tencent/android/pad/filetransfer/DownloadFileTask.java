/*
 * Downloads a file from the IM server into the File that was passed to the UploadFileTask
 * constructor, and reports its progress through onProgress. The constructor takes the friend's
 * uin, the file type and the local path from the FileMessage. transfer() builds the request from
 * the file id and the signed-in uin and session of ImManager's HttpContext, then copies the
 * response to the file chunk by chunk.
 */
package com.tencent.android.pad.filetransfer;

import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.qplus.conn.HttpContext;
import com.tencent.qplus.net.HostManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads a file a friend sent from the IM server into the received files' folder. Runs in the
 * manager's queue as an upload does, with its progress and end told the same way.
 */
class DownloadFileTask extends UploadFileTask
{
    private final String fileId;

    DownloadFileTask(FileMessage fileMessage, String fileId)
    {
        // The local file comes from getFilePath, so the FileMessage's path must be set before this
        // task is made; new File(null) throws a NullPointerException.
        super(null, fileMessage.getFriendUin(), new File(fileMessage.getFilePath()), fileMessage.getFileType(),
                fileMessage);
        this.fileId = fileId;
    }

    @Override
    void transfer() throws IOException
    {
        HttpContext context = ImManager.getHttpContext();
        // Each query value is URL-encoded as UTF-8, so ids and session strings with reserved
        // characters still form a valid query.
        HttpURLConnection conn = (HttpURLConnection) new URL(HostManager.map(HttpContext.IM_SERVER + "/file/get?fileId="
                + URLEncoder.encode(fileId, "UTF-8") + "&uin=" + URLEncoder.encode(context.getUin(), "UTF-8")
                + "&session=" + URLEncoder.encode(context.getSession(), "UTF-8"))).openConnection();
        try
        {
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            long length = conn.getContentLength();
            long got = 0;
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0;)
            {
                out.write(buffer, 0, n);
                got += n;
                // got is a long, so got * 100 can't overflow an int. For example, 8192 of 200000
                // bytes reports 4, since the integer division rounds down.
                onProgress((int) (got * 100 / length));
            }
            out.close();
            in.close();
        }
        finally
        {
            // In the finally block, the connection is released whether the copy ends normally or
            // throws.
            conn.disconnect();
        }
    }
}
