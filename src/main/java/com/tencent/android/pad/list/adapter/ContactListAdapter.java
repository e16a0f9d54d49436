/*
 * Lists the message manager's chat sessions from a snapshot, copied at construction and again on
 * every notifyDataSetChanged, so the list does not change under the view between refreshes. For
 * each row, the type of the session's target picks the face and the chat extra: group, discussion,
 * or else friend. The row is then bound through ContactRow, with the unread text as its info line.
 */
package com.tencent.android.pad.list.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.android.pad.face.manager.FaceManager;
import com.tencent.android.pad.im.logic.MessageManager;
import com.tencent.android.pad.im.ui.ChatFrameActivity;
import com.tencent.qplus.data.DiscussInfo;
import com.tencent.qplus.data.GroupInfo;
import com.tencent.qplus.data.MessageSession;
import com.xiaozhu.tencent.android.pad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent contacts: the open chat sessions with their unread counts; one opens its chat.
 */
public class ContactListAdapter extends BaseAdapter
{
    private final MessageManager messageManager;

    /**
     * A copy that only notifyDataSetChanged replaces; changes in the manager show only after that
     * call.
     */
    private List<MessageSession> sessions;

    public ContactListAdapter(MessageManager messageManager)
    {
        this.messageManager = messageManager;
        sessions = new ArrayList<MessageSession>(messageManager.getChatSessions());
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The copy is refreshed before super notifies, so observers that read getCount and getItem
        // see the new sessions.
        sessions = new ArrayList<MessageSession>(messageManager.getChatSessions());
        super.notifyDataSetChanged();
    }

    public int getCount()
    {
        return sessions.size();
    }

    public MessageSession getItem(int position)
    {
        return sessions.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        MessageSession session = getItem(position);
        Drawable face;
        String extraKey;
        // For a group target the face is keyed by its group code, while the chat extra still
        // carries the session uin.
        if (session.getTarget() instanceof GroupInfo)
        {
            face = FaceManager.getInstance().getGroupFace(((GroupInfo) session.getTarget()).getGroupCode());
            extraKey = ChatFrameActivity.EXTRA_GROUP_UIN;
        }
        else if (session.getTarget() instanceof DiscussInfo)
        {
            face = parent.getResources().getDrawable(R.drawable.widget_discuss_face);
            extraKey = ChatFrameActivity.EXTRA_DISCUSS_UIN;
        }
        else
        {
            // Any target that is neither a group nor a discussion is treated as a friend.
            face = FaceManager.getInstance().getFace(session.uin);
            extraKey = ChatFrameActivity.EXTRA_FRIEND_UIN;
        }
        // Empty when nothing is unread; otherwise the count is formatted into the widget_unread
        // string, e.g. 3 unread gives that string with 3.
        String unread = session.getUnReadCount() > 0 ? parent.getResources().getString(R.string.widget_unread,
                session.getUnReadCount()) : "";
        return ContactRow.bind(convertView, parent, face, session.getTarget().getShowName(), unread, extraKey,
                session.uin);
    }
}
