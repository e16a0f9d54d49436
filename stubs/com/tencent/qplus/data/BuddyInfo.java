// Stand-in for the protocol library (com.tencent.qplus): a buddy in one of the account's buddy groups
// (JSON: the profile fields plus "group" (the buddy group's id) and "mark" (the remark name)).
package com.tencent.qplus.data;

import org.json.JSONObject;

public class BuddyInfo extends BaseQQInfo
{
    private int groupId;
    private String markName;

    public BuddyInfo()
    {
    }

    public BuddyInfo(JSONObject o)
    {
        super(o);
        groupId = o.optInt("group");
        markName = o.optString("mark", null);
    }

    /** A new buddy made from a stranger's profile, put into the given buddy group. */
    public BuddyInfo(BaseQQInfo profile, int groupId)
    {
        copyFrom(profile);
        this.groupId = groupId;
    }

    @Override
    public String getShowName()
    {
        return markName != null && markName.length() > 0 ? markName : super.getShowName();
    }

    public int getOnlineStatus()
    {
        return onlineState;
    }

    public int getClientType()
    {
        return cl;
    }

    public int getGroupId()
    {
        return groupId;
    }

}
