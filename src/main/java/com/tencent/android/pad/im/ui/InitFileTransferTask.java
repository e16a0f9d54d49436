package com.tencent.android.pad.im.ui;

import com.tencent.android.pad.filetransfer.FileMessage;
import com.tencent.android.pad.filetransfer.FileTransferManager;
import com.tencent.qplus.log.Log;

import java.util.Iterator;

/**
 * Runnable that rebuilds the activity's file list from FileTransferManager.
 */
class InitFileTransferTask implements Runnable
{
  InitFileTransferTask(ChatFrameActivity paramChatFrameActivity)
  {
    activity = paramChatFrameActivity;
  }
  
  public void run()
  {
    if (FileTransferManager.getInstance().getSessionList().getCount() > 0)
    {
      Iterator localIterator = FileTransferManager.getInstance().getSessionList().getAll().iterator();
      while (localIterator.hasNext())
      {
        FileMessage localFileMessage = (FileMessage)localIterator.next();
        Log.d("Pandroid.ChatFrameActivity", "fileMessageSession.getFileType" + localFileMessage.getFileType());
        // showTransferPopup runs once for every matching file, not once overall. Several matches
        // reinitialize the list several times.
        if ((localFileMessage.getProgress() == -2) && (localFileMessage.getFileType() != 3))
        {
          Log.d("Pandroid.ChatFrameActivity", "init");
          activity.showTransferPopup(FileTransferManager.getInstance().getSessionList());
        }
        else if (localFileMessage.getProgress() == -2)
        {
          localFileMessage.getFileType();
        }
      }
    }
  }
  final ChatFrameActivity activity;
  
}
