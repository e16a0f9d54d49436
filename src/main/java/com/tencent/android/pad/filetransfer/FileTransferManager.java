/*
 * Tracks the file transfers shown in the list and runs uploads one at a time on a single
 * background thread. enqueue queues an upload. The upload thread reports through postStarted,
 * postProgress and postFinished, and each of these reposts to the UI thread through TaskRunner, so
 * tasks, sessionList and the listeners are only touched there. receive starts its own
 * DownloadFileTask for a file a friend sent. cancelAll empties tasks, and this makes a cancelled
 * upload's later postFinished return early.
 */
package com.tencent.android.pad.filetransfer;

import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.im.utils.SystemMessageUtils;
import com.tencent.qplus.task.TaskRunner;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the transfer list and runs the uploads and downloads one after another. Listeners are told on the UI
 * thread: a progress step as onTransferListChanged, an upload taking its turn as
 * onTransferQueueUpdated. Only files in the list are told about; voice uploads are not listed.
 */
public class FileTransferManager
{
    public interface TransferListener
    {
        void onTransferListChanged();

        void onFileSessionRemoved(FileMessage fileMessage);

        void onFileSessionAdded(FileMessage fileMessage);

        void onTransferQueueUpdated();
    }

    private static FileTransferManager instance;

    private final FileSessionList sessionList = new FileSessionList(this);

    private final List<TransferListener> listeners = new ArrayList<TransferListener>();

    /** Queued and running uploads, changed on the UI thread. */
    private final List<UploadFileTask> tasks = new ArrayList<UploadFileTask>();

    /**
     * A single thread, so an upload waits until the one before it has finished, and the order of
     * enqueue calls is the order of the uploads.
     */
    private final ExecutorService queue = Executors.newSingleThreadExecutor();

    /**
     * Created on first use; synchronized so that two threads calling at once get the same
     * instance.
     */
    public static synchronized FileTransferManager getInstance()
    {
        if (instance == null)
            instance = new FileTransferManager();
        return instance;
    }

    public void addListener(TransferListener listener)
    {
        // A listener added twice is kept once and so is told only once.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(TransferListener listener)
    {
        listeners.remove(listener);
    }

    public FileSessionList getSessionList()
    {
        return sessionList;
    }

    /** Stops every queued and running upload and drops its file from the list. */
    public void cancelAll()
    {
        // Iterates a copy, so the loop is not disturbed if tasks changes while files leave the
        // list. cancel(true) interrupts a running upload, whose loop then stops at its next chunk;
        // a task not yet started never runs.
        for (UploadFileTask task : new ArrayList<UploadFileTask>(tasks))
        {
            task.future.cancel(true);
            sessionList.remove(task.fileMessage);
        }
        // With tasks empty, the postFinished that an interrupted upload still sends finds nothing
        // to remove and returns, so its callback is not told and its file is not touched again.
        tasks.clear();
    }

    /**
     * A file a friend sent ({"from", "name", "size", "fileType", "fileId"}): downloaded into the
     * received files' folder; a file, not a voice message, is listed and told in the friend's chat.
     */
    public void receive(JSONObject event)
    {
        // Only the last part of the sender's name is kept, so a name with folders in it still
        // lands directly in the download folder; the size passed is 0 whatever the event says.
        FileMessage fileMessage = new FileMessage(ImManager.getSelfInfo().getUin(), event.optString("from"), false,
                FileMessage.newSessionId(), new File(event.optString("name")).getName(), 0, event.optInt("fileType"));
        File dir = FileBrowserActivity.getDownloadDir();
        // Created before the path is set, so the download has a folder to write into.
        dir.mkdirs();
        fileMessage.setFilePath(new File(dir, fileMessage.getFileName()).getPath());
        // Type 0 is a file; other types are downloaded but neither listed nor announced in the
        // chat.
        if (fileMessage.getFileType() == 0)
        {
            sessionList.add(fileMessage);
            SystemMessageUtils.addSystemMessage("收到文件：" + fileMessage.getFileName(), 4, fileMessage.getFriendUin());
        }
        new DownloadFileTask(fileMessage, event.optString("fileId")).execute();
    }

    void enqueue(UploadFileTask task)
    {
        // Marked waiting before it is queued, so the list shows it as waiting until run sets 0.
        task.fileMessage.setProgress(FileMessage.PROGRESS_WAITING);
        // Added before submit and on the UI thread, so the postFinished that the run posts later
        // always finds it unless cancelAll cleared it.
        tasks.add(task);
        task.future = queue.submit(task);
    }

    /** From the upload thread. */
    void postStarted(final UploadFileTask task)
    {
        TaskRunner.post(new Runnable()
        {
            public void run()
            {
                // Checked on the UI thread at delivery, so a file that left the list meanwhile is
                // not reported.
                if (sessionList.contains(task.fileMessage))
                    for (TransferListener l : new ArrayList<TransferListener>(listeners))
                        l.onTransferQueueUpdated();
            }
        });
    }

    /** From the upload thread. */
    void postProgress(final UploadFileTask task)
    {
        TaskRunner.post(new Runnable()
        {
            public void run()
            {
                fireListChanged(task);
            }
        });
    }

    private void fireListChanged(UploadFileTask task)
    {
        if (sessionList.contains(task.fileMessage))
            for (TransferListener l : new ArrayList<TransferListener>(listeners))
                l.onTransferListChanged();
    }

    /** From the upload thread: a failed upload leaves the list, then the task's callback is told. */
    void postFinished(final UploadFileTask task, final boolean success)
    {
        TaskRunner.post(new Runnable()
        {
            public void run()
            {
                // A task no longer in tasks was cancelled; its result is dropped.
                if (!tasks.remove(task))
                    return;
                if (success)
                {
                    task.fileMessage.setState(FileMessage.STATE_FINISHED);
                    fireListChanged(task);
                }
                else
                    sessionList.remove(task.fileMessage);
                if (task.callback != null)
                    task.callback.onUploadFinished(task.fileMessage, success);
            }
        });
    }

    void fireSessionAdded(FileMessage fileMessage)
    {
        for (TransferListener l : new ArrayList<TransferListener>(listeners))
            l.onFileSessionAdded(fileMessage);
    }

    void fireSessionRemoved(FileMessage fileMessage)
    {
        for (TransferListener l : new ArrayList<TransferListener>(listeners))
            l.onFileSessionRemoved(fileMessage);
    }
}
