// Stand-in for the protocol library (com.tencent.qplus): a discussion (JSON: {"uin","code","name",
// "members":[{"uin","nick"}]}). flag -10000 marks one that was deleted.
package com.tencent.qplus.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DiscussInfo extends BaseInfo
{
    public int flag;
    private String discussCode;
    private String discussName;
    private String subgroupuin;
    private boolean buddyInit;
    private final List<DiscussBuddy> members = new ArrayList<DiscussBuddy>();

    public DiscussInfo(JSONObject o)
    {
        super(o.optString("uin"));
        discussCode = o.optString("code", uin);
        discussName = o.optString("name");
        setMembers(o.optJSONArray("members"));
    }

    /** Takes the member list of a discussion detail reply; null leaves the members unloaded. */
    public void setMembers(JSONArray list)
    {
        if (list == null)
            return;
        members.clear();
        for (int i = 0; i < list.length(); i++)
            members.add(new DiscussBuddy(list.optJSONObject(i)));
        buddyInit = true;
    }

    @Override
    public String getShowName()
    {
        return discussName;
    }

    public String getDiscussCode()
    {
        return discussCode;
    }

    public String getDiscussName()
    {
        return discussName;
    }

    public void setDiscussName(String discussName)
    {
        this.discussName = discussName;
    }

    public void setSubgroupuin(String subgroupuin)
    {
        this.subgroupuin = subgroupuin;
    }

    public boolean isBuddyInit()
    {
        return buddyInit;
    }

    public List<DiscussBuddy> getMembers()
    {
        return members;
    }

    public DiscussBuddy getDiscussBuddy(String uin)
    {
        for (DiscussBuddy b : members)
            if (b.getUin().equals(uin))
                return b;
        return null;
    }

    /** A member of a discussion. */
    public static class DiscussBuddy extends BaseQQInfo
    {
        public DiscussBuddy(JSONObject o)
        {
            super(o);
        }
    }
}
