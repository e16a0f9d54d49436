/*
 * Holds the session's buddy, group and discussion lists and a map of strangers keyed by uin, and
 * passes changes on to registered listeners. The discussion calls go to the server through
 * ImManager's connection. Only once the server agrees do they change the local list and notify, so
 * listeners always see a list that has already changed. A refusal from the server comes back as
 * its nonzero code through retcode, while a failed call with code 0 propagates as an exception.
 * Notifications walk a copy of the listener list in registration order.
 */
package com.tencent.android.pad.im.manager;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.qplus.data.BaseInfo;
import com.tencent.qplus.data.DiscussInfo;
import com.tencent.qplus.data.BuddyInfo;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.data.StrangerInfo;
import com.tencent.qplus.event.ImCallbackListener;
import com.tencent.qplus.service.BuddyListExt;
import com.tencent.qplus.service.DiscussListExt;
import com.tencent.qplus.service.GroupListExt;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contact lists the login brought (buddy groups, groups, discussions) and the strangers met
 * since, with the listeners told when they change.
 */
public class ContactManager {

    /** Kinds of change for onBuddyInfoChanged that the contacts tell. */
    public static final int BUDDY_LIST = 1;
    /**
     * notifyChanged passes the type through unchanged; this class itself sends BUDDY_LIST from
     * addFriend and DISCUSS_LIST from discussion renames, updates and quits.
     */
    public static final int DISCUSS_LIST = 12;

    /**
     * Of these callbacks, this class's methods call only onBuddyInfoChanged and onContactsLoaded.
     */
    public interface ContactListener {
        void onBuddyInfoChanged(int type, BaseInfo... infos);

        void onContactsLoaded();

        void onGroupsRefresh();

        void refreshAllContacts();
    }

    private final BuddyListExt buddyList;
    private final GroupListExt groupList;
    private final DiscussListExt discussList;
    /**
     * Keyed by uin, so adding a stranger whose uin is already present replaces the earlier entry;
     * addFriend removes the entry once the stranger becomes a buddy.
     */
    private final Map<String, StrangerInfo> strangers = new HashMap<String, StrangerInfo>();
    /**
     * addListener keeps this free of duplicates, so each listener gets exactly one call per
     * notification.
     */
    private final List<ContactListener> listeners = new ArrayList<ContactListener>();

    public ContactManager(BuddyListExt buddyList, GroupListExt groupList, DiscussListExt discussList) {
        this.buddyList = buddyList;
        this.groupList = groupList;
        this.discussList = discussList;
    }

    public BuddyListExt getBuddyList() {
        return buddyList;
    }

    public List<BuddyListExt.BuddyGroup> getBuddyGroups() {
        return buddyList.getBuddyGroups();
    }

    public GroupListExt getGroupList() {
        return groupList;
    }

    /**
     * Null when the login brought no discussion list.
     */
    public DiscussListExt getDiscussList() {
        return discussList;
    }

    public StrangerInfo getStrangerInfo(String uin) {
        return strangers.get(uin);
    }

    public void addStranger(StrangerInfo info) {
        strangers.put(info.getUin(), info);
    }

    public void addListener(ContactListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ContactListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners that contacts of the given kind changed.
     */
    public void notifyChanged(int type, BaseInfo... infos) {
        // Iterating a copy lets a listener add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        for (ContactListener l : new ArrayList<ContactListener>(listeners)) {
            l.onBuddyInfoChanged(type, infos);
        }
    }

    /**
     * Tells the listeners that the lists are in place.
     */
    public void notifyLoaded() {
        for (ContactListener l : new ArrayList<ContactListener>(listeners)) {
            l.onContactsLoaded();
        }
    }

    // ---- discussions ----

    /**
     * Renames the discussion on the server: 0 when it took the name, else the server's code. On the
     * UI thread.
     */
    public int modifyDiscussGroupTitle(Long selfUin, DiscussInfo info, String title) throws ImException {
        JSONObject d;
        try {
            // The reply is the server's view of the discussion, so updateDiscuss can take it in as
            // it would any pushed update.
            d = ImManager.getHttpContext().call("/discuss_rename", "did", info.getUin(), "name", title);
        } catch (ImException e) {
            // When the server refuses, say with code 5, the method returns 5 and the local name
            // stays as it was.
            return retcode(e);
        }
        // The name comes from the reply rather than the requested title, and it is set on the
        // caller's object because that may not be the listed instance that updateDiscuss changes.
        info.setDiscussName(d.optString("name"));
        updateDiscuss(d);
        return 0;
    }

    /**
     * Leaves the discussion on the server and drops it from the list: 0 when done, else the
     * server's code. On the UI thread.
     */
    public int quitDiscussGroup(long selfUin, DiscussInfo info) throws ImException {
        try {
            ImManager.getHttpContext().call("/discuss_quit", "did", info.getUin());
        } catch (ImException e) {
            return retcode(e);
        }
        // The entry is removed only after the server confirmed the quit; listeners then get the
        // removed info under DISCUSS_LIST.
        discussList.removeDiscuss(info.getUin());
        notifyChanged(DISCUSS_LIST, info);
        return 0;
    }

    /**
     * Takes a discussion as the server sent it ({uin, name, members}) into the list, tells the
     * listeners and the client's callback listeners, and returns the listed one. On the UI thread.
     */
    public DiscussInfo updateDiscuss(JSONObject d) {
        // An existing entry is updated in place, so objects that other code already holds see the
        // new name and members.
        DiscussInfo info = discussList.getDiscussInfo(d.optString("uin"));
        if (info == null) {
            info = new DiscussInfo(d);
            discussList.addDiscuss(info);
        } else {
            info.setDiscussName(d.optString("name"));
            info.setMembers(d.optJSONArray("members"));
        }
        notifyChanged(DISCUSS_LIST, info);
        // After this class's own listeners, the client-wide callback listeners get the same listed
        // instance.
        for (ImCallbackListener l : IMClient.getInstance().getCallbackListeners()) {
            l.onDiscussInfoChanged(info);
        }
        return info;
    }

    /**
     * The server's code of a refused call; a call that did not reach the server is thrown on.
     */
    public static int retcode(ImException e) throws ImException {
        // Code 0 is rethrown to the caller, while a code such as 3 is returned as 3 for the caller
        // to report.
        if (e.getErrorCode() == 0) {
            throw e;
        }
        return e.getErrorCode();
    }

    /**
     * A stranger who became a friend: into the first buddy group, and the listeners are told.
     */
    public void addFriend(StrangerInfo info) throws ImException {
        // The new buddy needs a group, so with no buddy group at all nothing changes and the
        // exception's message says there is no buddy group.
        if (buddyList.buddyGroupCount() == 0) {
            throw new ImException("没有好友分组");
        }
        // The buddy always goes to the group at index 0, whatever group the request named.
        BuddyInfo buddy = new BuddyInfo(info, buddyList.getBuddyGroup(0).getId());
        buddyList.addBuddy(buddy);
        // After this, getStrangerInfo returns null for that uin.
        strangers.remove(info.getUin());
        notifyChanged(BUDDY_LIST, buddy);
    }
}
