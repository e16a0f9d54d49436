// Stand-in for the protocol library (com.tencent.qplus): told of contact data the server sent.
package com.tencent.qplus.event;

import com.tencent.qplus.data.BuddyInfo;
import com.tencent.qplus.data.Contact;
import com.tencent.qplus.data.DiscussInfo;
import com.tencent.qplus.data.GroupInfo;
import com.tencent.qplus.data.GroupMaskData;
import com.tencent.qplus.data.Pair;

public interface ImCallbackListener
{
    void onStatusChanged(int status);

    void onBuddyOnlineStatusChanged(BuddyInfo[] buddies);

    void onGroupInfoChanged(GroupInfo group);

    void onRecentContactChanged(Contact[] contacts);

    void onDiscussInfoChanged(DiscussInfo discuss);

    void onGroupMaskSetup(GroupMaskData mask);

    /** Pairs of uin and new signature. */
    void onBuddySigChanged(Pair<String, String>[] sigs);
}
