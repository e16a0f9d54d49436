/*
 * Called when an upload ends. A success adds nothing; a failure adds a system message naming the
 * file and its size to the chat of the friend stored in the construction-time file message.
 */
package com.tencent.android.pad.im.ui;

import com.tencent.android.pad.filetransfer.FileMessage;
import com.tencent.android.pad.filetransfer.UploadFileTask;
import com.tencent.android.pad.im.utils.SystemMessageUtils;
import com.tencent.android.pad.paranoid.utils.FileSizeUtils;

import java.io.File;

/** The end of a voice message's upload: a failure is told in the friend's chat. */
class VoiceUploadCallback implements UploadFileTask.UploadCallback
{
    final ChatFrameActivity activity;

    private final FileMessage fileMessage;

    private final String path;

    VoiceUploadCallback(ChatFrameActivity activity, FileMessage fileMessage, String path)
    {
        this.activity = activity;
        this.fileMessage = fileMessage;
        this.path = path;
    }

    public void onUploadFinished(FileMessage message, boolean success)
    {
        // The name and size come from the local path, not from the message passed in; for example,
        // a path ending in /v.amr gives v.amr in the text.
        File file = new File(path);
        if (!success)
            SystemMessageUtils.addSystemMessage("发送文件\"" + file.getName() + "\"("
                    + FileSizeUtils.formatSize(file) + ")出错", 4, fileMessage.getFriendUin());
    }
}
