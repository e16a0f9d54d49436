// Stand-in for the protocol library (com.tencent.qplus): the account's discussions (JSON: [discussion...]).
package com.tencent.qplus.service;

import com.tencent.qplus.data.DiscussInfo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class DiscussListExt
{
    private final List<DiscussInfo> discusses = new ArrayList<DiscussInfo>();

    public DiscussListExt(JSONArray list)
    {
        for (int i = 0; i < list.length(); i++)
            discusses.add(new DiscussInfo(list.optJSONObject(i)));
    }

    public int discussCount()
    {
        return discusses.size();
    }

    public List<DiscussInfo> getDiscusses()
    {
        return discusses;
    }

    /** The discussion with this uin, or null. */
    public DiscussInfo getDiscussInfo(String uin)
    {
        for (DiscussInfo d : discusses)
            if (d.getUin().equals(uin))
                return d;
        return null;
    }

    public void addDiscuss(DiscussInfo info)
    {
        if (getDiscussInfo(info.getUin()) == null)
            discusses.add(info);
    }

    public void removeDiscuss(String uin)
    {
        DiscussInfo d = getDiscussInfo(uin);
        if (d != null)
            discusses.remove(d);
    }
}
