/*
 * Fills the transfer window's rows from a FileSessionList, reading each FileMessage's name,
 * progress and state fresh on every draw. The rows show a file's current values only after the
 * list is redrawn.
 */
package com.tencent.android.pad.filetransfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaozhu.tencent.android.pad.R;

/**
 * The rows of the transfer window: a file's name, its progress bar and a word on its state.
 */
public class FileTransferAdapter extends BaseAdapter
{
    private final Context context;

    private FileSessionList sessionList;

    public FileTransferAdapter(Context context, FileSessionList sessionList)
    {
        this.context = context;
        this.sessionList = sessionList;
    }

    /**
     * Doesn't redraw by itself; the new list shows only after notifyDataSetChanged.
     */
    public void setSessionList(FileSessionList sessionList)
    {
        this.sessionList = sessionList;
    }

    public int getCount()
    {
        return sessionList.getCount();
    }

    public Object getItem(int position)
    {
        return sessionList.getSession(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if (row == null)
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_transfer_item, parent, false);
        FileMessage file = sessionList.getSession(position);
        // The progress is read once, so the bar and the text both come from the same value.
        int progress = file.getProgress();
        ((TextView) row.findViewById(R.id.transfer_file_name)).setText(file.getShowName());
        ((ProgressBar) row.findViewById(R.id.transfer_progress)).setProgress(Math.max(progress, 0));
        String stateText;
        // The checks run in order: finished, then waiting, then the percent. For example, progress
        // 37 shows "37%", and -2 shows as waiting with an empty bar, because the bar is clamped at
        // 0.
        if (file.getState() == FileMessage.STATE_FINISHED)
            stateText = context.getString(R.string.transfer_finished);
        else if (progress == FileMessage.PROGRESS_WAITING)
            stateText = context.getString(R.string.transfer_waiting);
        else
            stateText = progress + "%";
        ((TextView) row.findViewById(R.id.transfer_state)).setText(stateText);
        return row;
    }
}
