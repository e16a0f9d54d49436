/*
 * Holds one file transfer for the transfer window: who it is with, its direction, its name and
 * type, and its local path. It also holds a progress value and a state that change while the
 * transfer runs. Session ids come from a counter shared by the whole process.
 */
package com.tencent.android.pad.filetransfer;

import com.tencent.android.pad.paranoid.utils.FileSizeUtils;

import java.io.File;

/**
 * One file sent to a friend. Progress is in percent, -2 while the upload waits its turn in the
 * queue; state 3 means the upload has finished.
 */
public class FileMessage
{
    /**
     * A progress value that means the file is still waiting; FileTransferAdapter shows it as
     * waiting with an empty bar.
     */
    public static final int PROGRESS_WAITING = -2;

    /**
     * Checked before the progress value, so a finished file shows as finished whatever its
     * progress is.
     */
    public static final int STATE_FINISHED = 3;

    private static long lastSessionId;

    private final String selfUin;

    private final String friendUin;

    private final boolean sending;

    private final long sessionId;

    private final String fileName;

    /**
     * volatile, so a state set on one thread is seen by a reader on another.
     */
    private volatile int state;

    private final int fileType;

    private String nick;

    private String filePath;

    /**
     * volatile for the same reason as state: one thread sets it during the transfer and the list
     * reads it when drawing rows.
     */
    private volatile int progress;

    /** fileType: 0 a file, 3 a voice message. */
    public FileMessage(String selfUin, String friendUin, boolean sending, long sessionId, String fileName, int state,
            int fileType)
    {
        this.selfUin = selfUin;
        this.friendUin = friendUin;
        this.sending = sending;
        this.sessionId = sessionId;
        this.fileName = fileName;
        this.state = state;
        this.fileType = fileType;
    }

    public static synchronized long newSessionId()
    {
        // Synchronized and pre-incremented, so ids are unique within the process and the first one
        // is 1.
        return ++lastSessionId;
    }

    public String getFriendUin()
    {
        return friendUin;
    }

    public boolean isSending()
    {
        return sending;
    }

    public String getFileName()
    {
        return fileName;
    }

    /**
     * Shows the plain file name.
     */
    public String getShowName()
    {
        return fileName;
    }

    public String getSizeText()
    {
        // The size is read from the local file, so setFilePath must be called first; new
        // File(null) throws a NullPointerException.
        return FileSizeUtils.formatSize(new File(filePath));
    }

    public int getFileType()
    {
        return fileType;
    }

    public int getState()
    {
        return state;
    }

    void setState(int state)
    {
        this.state = state;
    }

    public void setNick(String nick)
    {
        this.nick = nick;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }
}
