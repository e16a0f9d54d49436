/*
 * Holds the open chat sessions of the signed-in account and their messages, and tells
 * SessionListeners of every change. Sessions open on demand: openSession finds the contact for a
 * uin and makes a stranger for an unknown one. receiveMessage opens the session of an incoming
 * message before appending the message to it. append counts unread messages against activeUin and
 * writes each message to MessageHistory. Listeners are always told from a copy of the list, so a
 * listener may add or remove itself while being told.
 */
package com.tencent.android.pad.im.logic;

import com.tencent.android.pad.im.manager.ContactManager;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.im.utils.MessageBuilder;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;
import com.tencent.qplus.data.BaseInfo;
import com.tencent.qplus.data.ChatMessage;
import com.tencent.qplus.data.DiscussMessage;
import com.tencent.qplus.data.GroupMessage;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.data.Message;
import com.tencent.qplus.data.MessageSession;
import com.tencent.qplus.data.StrangerInfo;
import com.tencent.qplus.data.SystemInfo;
import com.tencent.qplus.log.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The chat sessions of the signed-in account and the listeners told of them. The IM service makes
 * it and marks it loaded once the session's data is in place.
 */
public class MessageManager {

    public interface SessionListener {
        void onSessionsLoaded();

        void onSessionsAdded(ArrayList<MessageSession> sessions);

        void onSessionAdded(MessageSession session);

        void onSessionsRemoved(ArrayList<MessageSession> sessions);

        void onSessionRemoved(MessageSession session);

        void onSessionUpdated(MessageSession session);

        void onSessionInfoChanged(MessageSession session);

        void onSessionListUpdated(ArrayList<MessageSession> sessions);

        void onMessagesReceived(ArrayList<MessageSession> sessions);

        void onChatHistoryCleared();

        void onChatStateChanged(int state);
    }

    private final ContactManager contactManager;
    private final List<SessionListener> listeners = new ArrayList<SessionListener>();
    /**
     * False until setLoaded; nothing here sets it back to false.
     */
    private boolean loaded;

    public MessageManager(ContactManager contactManager) {
        this.contactManager = contactManager;
    }

    public ContactManager getContactManager() {
        return contactManager;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Marks the sessions loaded and tells the listeners.
     */
    public void setLoaded() {
        loaded = true;
        for (SessionListener l : new ArrayList<SessionListener>(listeners)) {
            l.onSessionsLoaded();
        }
    }

    public void addListener(SessionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Keeps the latest profile of a stranger.
     */
    public void updateStrangerInfo(StrangerInfo info) {
        contactManager.addStranger(info);
    }

    private final List<SystemInfo> systemInfos = new ArrayList<SystemInfo>();

    /**
     * Keeps a system message that was shown.
     */
    public void handleSystemInfo(SystemInfo info) {
        systemInfos.add(info);
    }

    // ---- the chat sessions and their messages ----

    private final List<MessageSession> sessions = new ArrayList<MessageSession>();
    /** The session shown in the chat window; its messages do not count as unread. */
    private String activeUin;

    /**
     * The live list, not a copy, so a change made through it changes the sessions kept here.
     */
    public Collection<MessageSession> getChatSessions() {
        return sessions;
    }

    /**
     * Linear search comparing each session's uin with equals, so a null uin never matches.
     */
    public MessageSession findSession(String uin) {
        for (MessageSession session : sessions) {
            if (session.uin.equals(uin)) {
                return session;
            }
        }
        return null;
    }

    /**
     * Opens the session with uin, unless it is open, and tells the listeners: a discussion when
     * isDiscuss, else a group, a buddy, or a stranger (met in the group or discussion tempUin when
     * type is 4 or 5).
     */
    public void openSession(String uin, String tempUin, int type, boolean isDiscuss) throws ImException {
        if (uin == null) {
            throw new ImException("没有会话对象");
        }
        // A session that is already open is kept as it is; its type and tempUin are not updated.
        if (findSession(uin) != null) {
            return;
        }
        BaseInfo target;
        if (isDiscuss) {
            // With no discussion list loaded, a discussion cannot be opened and the error below is
            // thrown.
            target = contactManager.getDiscussList() == null ? null : contactManager.getDiscussList().getDiscussInfo(uin);
        } else if (contactManager.getGroupList().isGroup(uin)) {
            target = contactManager.getGroupList().getGroupInfo(uin);
        } else {
            // A uin that is neither a group nor a buddy is taken as a stranger; one not yet known
            // is created empty and kept in the contact manager.
            target = contactManager.getBuddyList().findBuddyInfo(uin);
            if (target == null) {
                StrangerInfo stranger = contactManager.getStrangerInfo(uin);
                if (stranger == null) {
                    stranger = new StrangerInfo(uin);
                    contactManager.addStranger(stranger);
                }
                target = stranger;
            }
        }
        // The buddy and stranger paths always have a target here, so only a discussion or group
        // uin without info gets this far.
        if (target == null) {
            throw new ImException("没有这个讨论组：" + uin);
        }
        MessageSession session = new MessageSession(uin, target, type, tempUin);
        sessions.add(session);
        // Listeners hear onSessionsAdded with a one-item list, not onSessionAdded.
        ArrayList<MessageSession> added = new ArrayList<MessageSession>();
        added.add(session);
        for (SessionListener l : new ArrayList<SessionListener>(listeners)) {
            l.onSessionsAdded(added);
        }
    }

    public void closeSession(MessageSession session) throws ImException {
        // Closing a session that is not open tells nobody.
        if (sessions.remove(session)) {
            for (SessionListener l : new ArrayList<SessionListener>(listeners)) {
                l.onSessionRemoved(session);
            }
        }
    }

    public void markRead(MessageSession session) throws ImException {
        session.unRead = 0;
        notifyUpdated(session);
    }

    /** The uin of the session on screen, or null when none is. */
    public void setActiveUin(String uin) {
        activeUin = uin;
    }

    /** Adds a message of this account (sent, or a notice) to the open session it goes to. */
    public void addMessage(Message message) {
        MessageSession session = findSession(message.toUin);
        // A message for a session that is not open is dropped: it is neither shown nor stored.
        if (session != null) {
            append(session, message);
            notifyUpdated(session);
        }
    }

    /**
     * Takes a message the poll brought ({"kind": buddy, temp, group or discuss, "from", "msgtype",
     * "time", "content", and "group"/"code", "discuss", or "stype"/"guin"}) into its session,
     * opening the session when needed.
     */
    public void receiveMessage(JSONObject event) {
        String kind = event.optString("kind");
        String from = event.optString("from");
        // msgtype is 1 when the event lacks it.
        int type = event.optInt("msgtype", 1);
        long time = event.optLong("time");
        Message message;
        String uin;
        try {
            if ("group".equals(kind)) {
                uin = event.optString("group");
                // time is passed both as the first argument and as the message time.
                message = new GroupMessage(time, type, from, uin, false, time, event.optString("code"), from);
                openSession(uin, "", 0, false);
            } else if ("discuss".equals(kind)) {
                uin = event.optString("discuss");
                message = new DiscussMessage(time, type, from, uin, false, time, from);
                ((DiscussMessage) message).resultCode = event.optInt("result");
                openSession(uin, "", 0, true);
            } else {
                // Buddy and temp messages are keyed by the sender; guin and stype matter only for
                // a temp session and are empty and 0 when absent.
                uin = from;
                message = new ChatMessage(time, type, from, ImManager.getSelfInfo().getUin(), false, time);
                openSession(uin, event.optString("guin", ""), event.optInt("stype", 0), false);
            }
        } catch (ImException e) {
            // When the session cannot be opened, the message is logged and dropped.
            Log.error("MessageManager", e);
            return;
        }
        message.contents = MessageBuilder.parseContents(event.optJSONArray("content"));
        // Not null: openSession has just succeeded, either finding the session or adding it.
        MessageSession session = findSession(uin);
        append(session, message);
        ArrayList<MessageSession> changed = new ArrayList<MessageSession>();
        changed.add(session);
        // A newly opened session was first announced through onSessionsAdded, and this message
        // then goes out through onMessagesReceived; onSessionUpdated is not called here.
        for (SessionListener l : new ArrayList<SessionListener>(listeners)) {
            l.onMessagesReceived(changed);
        }
    }

    /** Deletes the stored history of the session and tells the listeners. */
    public void clearHistory(MessageSession session) {
        MessageHistory history = new MessageHistory(BaseDesktopApplication.instance);
        // Only the stored rows are deleted; the messages the session holds in memory stay.
        history.delete(ImManager.getSelfInfo().getUin(), session.uin);
        history.close();
        for (SessionListener l : new ArrayList<SessionListener>(listeners)) {
            l.onChatHistoryCleared();
        }
    }

    /** Tells the listeners that the session's contact (name, face, status) changed. */
    public void notifySessionInfoChanged(MessageSession session) {
        for (SessionListener l : new ArrayList<SessionListener>(listeners)) {
            l.onSessionInfoChanged(session);
        }
    }

    private void append(MessageSession session, Message message) {
        session.getMessages().add(message);
        // Only messages from others count as unread, and none while their session is the active
        // one: with activeUin 123, a message into session 123 leaves unRead as it was.
        if (!message.self && !session.uin.equals(activeUin)) {
            session.unRead++;
        }
        // A helper is opened and closed for every message, so each message is written as soon as
        // it arrives.
        MessageHistory history = new MessageHistory(BaseDesktopApplication.instance);
        history.add(ImManager.getSelfInfo().getUin(), session.uin, message);
        history.close();
    }

    private void notifyUpdated(MessageSession session) {
        for (SessionListener l : new ArrayList<SessionListener>(listeners)) {
            l.onSessionUpdated(session);
        }
    }
}
