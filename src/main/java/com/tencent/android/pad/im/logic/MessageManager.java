package com.tencent.android.pad.im.logic;

import com.tencent.android.pad.im.manager.ContactManager;
import com.tencent.qplus.data.MessageSession;
import com.tencent.qplus.data.StrangerInfo;
import com.tencent.qplus.data.SystemInfo;

import java.util.ArrayList;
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
}
