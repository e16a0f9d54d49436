// Stand-in for the protocol library (com.tencent.qplus): the groups the account is in (JSON: [group...]) and
// their message masks.
package com.tencent.qplus.service;

import com.tencent.qplus.data.GroupInfo;
import com.tencent.qplus.data.GroupMaskData;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class GroupListExt
{
    public GroupMaskData groupMaskData = new GroupMaskData();
    private final List<GroupInfo> groups = new ArrayList<GroupInfo>();

    public GroupListExt(JSONArray list)
    {
        for (int i = 0; i < list.length(); i++)
            groups.add(new GroupInfo(list.optJSONObject(i)));
    }

    public int groupCount()
    {
        return groups.size();
    }

    public List<GroupInfo> getGroups()
    {
        return groups;
    }

    /** The group with this uin or group code, or null. */
    public GroupInfo getGroupInfo(String uin)
    {
        for (GroupInfo g : groups)
            if (g.getUin().equals(uin) || g.getGroupCode().equals(uin))
                return g;
        return null;
    }

    public boolean isGroup(String uin)
    {
        return getGroupInfo(uin) != null;
    }
}
