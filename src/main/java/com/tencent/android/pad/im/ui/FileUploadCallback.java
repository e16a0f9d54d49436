/*
 * Reports the end of a file upload started from the chat's confirm step, adding a system message
 * to the friend's chat only when the upload fails.
 */
package com.tencent.android.pad.im.ui;

import com.tencent.android.pad.filetransfer.FileMessage;
import com.tencent.android.pad.filetransfer.UploadFileTask;
import com.tencent.android.pad.im.utils.SystemMessageUtils;

/**
 * The end of a file upload confirmed in the chat. The transfer window follows the manager by
 * itself; a failure is told in the friend's chat.
 */
class FileUploadCallback implements UploadFileTask.UploadCallback
{
    final ChatFrameActivity.FileUploadConfirmListener confirmListener;

    FileUploadCallback(ChatFrameActivity.FileUploadConfirmListener confirmListener)
    {
        this.confirmListener = confirmListener;
    }

    public void onUploadFinished(FileMessage message, boolean success)
    {
        // The failure text is built from the confirm listener's fileMessage, not from the message
        // passed in.
        FileMessage fileMessage = confirmListener.fileMessage;
        // A success adds nothing; the failure text quotes the file name and gives its size text.
        if (!success)
            SystemMessageUtils.addSystemMessage("发送文件\"" + fileMessage.getFileName() + "\"("
                    + fileMessage.getSizeText() + ")出错", 4, fileMessage.getFriendUin());
    }
}
