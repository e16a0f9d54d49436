/*
 * Runnable that checks the file-transfer session list and, for each file still waiting whose type
 * is not 3, asks the activity to show the transfer popup for the whole list.
 */
package com.tencent.android.pad.im.ui;

import com.tencent.android.pad.filetransfer.FileMessage;
import com.tencent.android.pad.filetransfer.FileTransferManager;
import com.tencent.qplus.log.Log;

import java.util.Iterator;

class InitFileTransferTask implements Runnable
{
  InitFileTransferTask(ChatFrameActivity activity)
  {
    this.activity = activity;
  }
  
  public void run()
  {
    // An empty list skips the scan, so the popup is never shown.
    if (FileTransferManager.getInstance().getSessionList().getCount() > 0)
    {
      Iterator iterator = FileTransferManager.getInstance().getSessionList().getAll().iterator();
      while (iterator.hasNext())
      {
        FileMessage fileMessage = (FileMessage)iterator.next();
        Log.d("Pandroid.ChatFrameActivity", "fileMessageSession.getFileType" + fileMessage.getFileType());
        // showTransferPopup runs once for every matching file, not once overall. Several matches
        // reinitialize the list several times.
        if ((fileMessage.getProgress() == FileMessage.PROGRESS_WAITING) && (fileMessage.getFileType() != 3))
        {
          Log.d("Pandroid.ChatFrameActivity", "init");
          // The whole session list is passed, not just the file that matched.
          activity.showTransferPopup(FileTransferManager.getInstance().getSessionList());
        }
      }
    }
  }
  final ChatFrameActivity activity;
  
}
