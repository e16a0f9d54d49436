package com.tencent.android.pad.filetransfer;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of the transfer window, oldest first. Changed on the UI thread only; each change is
 * told to the manager's listeners.
 */
public class FileSessionList
{
    /**
     * Kept in the order files were added, which is also their row order.
     */
    private final List<FileMessage> sessions = new ArrayList<FileMessage>();

    private final FileTransferManager manager;

    FileSessionList(FileTransferManager manager)
    {
        this.manager = manager;
    }

    public int getCount()
    {
        return sessions.size();
    }

    /**
     * Returns the list itself, so a change made through it is not reported to the manager's
     * listeners.
     */
    public List<FileMessage> getAll()
    {
        return sessions;
    }

    public FileMessage getSession(int index)
    {
        return sessions.get(index);
    }

    public void add(FileMessage fileMessage)
    {
        // Duplicates are allowed: adding the same message twice shows it twice and reports it
        // twice.
        sessions.add(fileMessage);
        manager.fireSessionAdded(fileMessage);
    }

    void remove(FileMessage fileMessage)
    {
        // The manager's listeners are told only when the message was actually in the list.
        if (sessions.remove(fileMessage))
            manager.fireSessionRemoved(fileMessage);
    }

    boolean contains(FileMessage fileMessage)
    {
        return sessions.contains(fileMessage);
    }
}
