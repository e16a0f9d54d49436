package com.tencent.android.pad.im.manager;

import com.tencent.qplus.data.BaseInfo;
import com.tencent.qplus.data.StrangerInfo;
import com.tencent.qplus.service.BuddyListExt;
import com.tencent.qplus.service.DiscussListExt;
import com.tencent.qplus.service.GroupListExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contact lists the login brought (buddy groups, groups, discussions) and the strangers met
 * since, with the listeners told when they change.
 */
public class ContactManager {

    /**
     * Kinds of change for onBuddyInfoChanged: buddy list, group list, recent contacts, buddy status,
     * buddy info, buddy signature, discussion list.
     */
    public static final int BUDDY_LIST = 1;
    public static final int GROUP_LIST = 2;
    public static final int RECENT_LIST = 3;
    public static final int BUDDY_STATUS = 4;
    public static final int BUDDY_INFO = 5;
    public static final int BUDDY_SIGNATURE = 6;
    public static final int DISCUSS_LIST = 12;

    public interface ContactListener {
        void onBuddyInfoChanged(int type, BaseInfo... infos);

        void onContactsLoaded();

        void onGroupsRefresh();

        void refreshAllContacts();
    }

    private final BuddyListExt buddyList;
    private final GroupListExt groupList;
    private final DiscussListExt discussList;
    private final Map<String, StrangerInfo> strangers = new HashMap<String, StrangerInfo>();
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
}
