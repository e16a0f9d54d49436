// Stand-in for the protocol library (com.tencent.qplus): the account's buddy groups with their buddies
// (JSON: [{"id","name","buddies":[buddy...]}]).
package com.tencent.qplus.service;

import com.tencent.qplus.data.BuddyInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BuddyListExt
{
    private final List<BuddyGroup> groups = new ArrayList<BuddyGroup>();

    public BuddyListExt(JSONArray list)
    {
        for (int i = 0; i < list.length(); i++)
        {
            JSONObject g = list.optJSONObject(i);
            BuddyGroup group = new BuddyGroup(g.optInt("id"), g.optString("name"));
            JSONArray buddies = g.optJSONArray("buddies");
            for (int j = 0; buddies != null && j < buddies.length(); j++)
                group.buddies.add(new BuddyInfo(buddies.optJSONObject(j)));
            groups.add(group);
        }
    }

    public int buddyGroupCount()
    {
        return groups.size();
    }

    public BuddyGroup getBuddyGroup(int index)
    {
        return groups.get(index);
    }

    public List<BuddyGroup> getBuddyGroups()
    {
        return groups;
    }

    /** The buddy with this uin, or null when the uin is not a buddy. */
    public BuddyInfo findBuddyInfo(String uin)
    {
        for (BuddyGroup g : groups)
            for (BuddyInfo b : g.buddies)
                if (b.getUin().equals(uin))
                    return b;
        return null;
    }

    /** Puts a new buddy into the group of its group id (the first group when there is no such group). */
    public void addBuddy(BuddyInfo buddy)
    {
        if (groups.isEmpty() || findBuddyInfo(buddy.getUin()) != null)
            return;
        BuddyGroup target = groups.get(0);
        for (BuddyGroup g : groups)
            if (g.id == buddy.getGroupId())
                target = g;
        target.buddies.add(buddy);
    }

    /** One buddy group. */
    public static class BuddyGroup
    {
        public final int id;
        public final String name;
        public final List<BuddyInfo> buddies = new ArrayList<BuddyInfo>();

        public BuddyGroup(int id, String name)
        {
            this.id = id;
            this.name = name;
        }

        public int getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public List<BuddyInfo> getBuddies()
        {
            return buddies;
        }
    }
}
