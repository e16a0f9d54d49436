// Stand-in for the protocol library (com.tencent.qplus): a group the account is in (JSON: {"uin","code","name",
// "members":[{"uin","nick","card"}]}); the members count as loaded once a list of them came.
package com.tencent.qplus.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo extends BaseInfo
{
    private String groupCode;
    private String groupName;
    private boolean buddyInit;
    private final List<GroupBuddy> members = new ArrayList<GroupBuddy>();

    public GroupInfo(JSONObject o)
    {
        super(o.optString("uin"));
        groupCode = o.optString("code", uin);
        groupName = o.optString("name");
        setMembers(o.optJSONArray("members"));
    }

    /** Takes the member list of a group detail reply; null leaves the members unloaded. */
    public void setMembers(JSONArray list)
    {
        if (list == null)
            return;
        members.clear();
        for (int i = 0; i < list.length(); i++)
            members.add(new GroupBuddy(list.optJSONObject(i)));
        buddyInit = true;
    }

    @Override
    public String getShowName()
    {
        return groupName;
    }

    public String getGroupCode()
    {
        return groupCode;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public boolean isBuddyInit()
    {
        return buddyInit;
    }

    public List<GroupBuddy> getMembers()
    {
        return members;
    }

    public GroupBuddy getGroupBuddy(String uin)
    {
        for (GroupBuddy b : members)
            if (b.getUin().equals(uin))
                return b;
        return null;
    }

    /** A member of a group: the group card, or the nick when there is none, is the name to show. */
    public static class GroupBuddy extends BaseQQInfo
    {
        private String card;

        public GroupBuddy(JSONObject o)
        {
            super(o);
            card = o.optString("card", null);
        }

        @Override
        public String getShowName()
        {
            return card != null && card.length() > 0 ? card : super.getShowName();
        }
    }
}
