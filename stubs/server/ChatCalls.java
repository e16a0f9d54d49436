// Stand-in for the IM server's chat calls (part of the server stand-in, registered by StubServer):
//   /send_msg     uin, session, kind (buddy|temp|group|discuss), to, content (JSON list of {"text"} / {"face"}),
//                 ({"voice","seconds"} a voice message), type (1 chat message, 4 system notice); for temp
//                 also stype (4 met in a group, 5 in a discussion) and guin (that group or discussion) -> {time}
//                 Queues {"type":"message", kind, from, msgtype, time, content, ...} in the poll of the
//                 receiver (buddy, temp), or of every other member of the group (except those who mask it,
//                 with its uin "group" and "code") or discussion ("discuss"). A receiver that is not signed in
//                 gets it at its next login; a stranger that has no account takes it and never reads it.
//   /profile      uin, session, target -> the profile of that account or stranger
//   /group_info   uin, session, group -> {uin, code, name, members:[profile + card]} (members only)
//   /discuss_info uin, session, discuss -> {uin, name, members:[profile]} (members only)
//   /group_mask   uin, session, group, mask (0 receive, 1 mask) -> {} : the account's mask of that group
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChatCalls
{
    static void register()
    {
        StubServer.on("/send_msg", ChatCalls::sendMessage);
        StubServer.on("/profile", ChatCalls::profile);
        StubServer.on("/group_info", ChatCalls::groupInfo);
        StubServer.on("/discuss_info", ChatCalls::discussInfo);
        StubServer.on("/group_mask", ChatCalls::groupMask);
    }

    private static Object sendMessage(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        String from = r.account().getString("uin");
        String kind = r.param("kind");
        String to = r.param("to");
        long time = System.currentTimeMillis();
        JSONObject event = StubServer.event("message").put("kind", kind).put("from", from)
                .put("msgtype", Integer.parseInt(r.param("type", "1"))).put("time", time)
                .put("content", new JSONArray(r.param("content")));
        switch (kind)
        {
        case "buddy":
        case "temp":
            if (StubServer.person(to) == null)
                throw new StubServer.Fail(20, "对方帐号不存在");
            if ("temp".equals(kind))
            {
                String guin = r.param("guin");
                JSONObject place = StubServer.groups.containsKey(guin) ? StubServer.groups.get(guin)
                        : StubServer.discusses.get(guin);
                if (place == null || !isMember(place, from) || !isMember(place, to))
                    throw new StubServer.Fail(22, "对方不在该群或讨论组中");
                event.put("stype", Integer.parseInt(r.param("stype"))).put("guin", guin);
            }
            if (StubServer.accounts.containsKey(to))
                StubServer.queue(to, event);
            break;
        case "group":
            JSONObject group = StubServer.groups.get(to);
            if (group == null || !isMember(group, from))
                throw new StubServer.Fail(21, "您不是该群成员");
            event.put("group", to).put("code", group.getString("code"));
            JSONArray members = group.getJSONArray("members");
            for (int i = 0; i < members.length(); i++)
                if (!members.getString(i).equals(from) && mask(members.getString(i), to) != 1)
                    StubServer.queue(members.getString(i), event);
            break;
        case "discuss":
            JSONObject discuss = StubServer.discusses.get(to);
            if (discuss == null || !isMember(discuss, from))
                throw new StubServer.Fail(21, "您不是该讨论组成员");
            event.put("discuss", to);
            JSONArray list = discuss.getJSONArray("members");
            for (int i = 0; i < list.length(); i++)
                if (!list.getString(i).equals(from))
                    StubServer.queue(list.getString(i), event);
            break;
        default:
            throw new StubServer.Fail(100, "未知的消息类型 " + kind);
        }
        return new JSONObject().put("time", time);
    }

    private static boolean isMember(JSONObject place, String uin) throws JSONException
    {
        JSONArray members = place.getJSONArray("members");
        for (int i = 0; i < members.length(); i++)
            if (members.getString(i).equals(uin))
                return true;
        return false;
    }

    /** The account's mask of the group: 1 masked, 0 received. */
    private static int mask(String uin, String group)
    {
        JSONObject masks = StubServer.accounts.get(uin).optJSONObject("groupMasks");
        return masks == null ? 0 : masks.optInt(group, 0);
    }

    private static Object profile(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        r.account();
        String target = r.param("target");
        if (StubServer.person(target) == null)
            throw new StubServer.Fail(20, "对方帐号不存在");
        return StubServer.profile(target);
    }

    private static Object groupInfo(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        String self = r.account().getString("uin");
        JSONObject group = StubServer.groups.get(r.param("group"));
        if (group == null || !isMember(group, self))
            throw new StubServer.Fail(21, "您不是该群成员");
        JSONObject cards = group.optJSONObject("cards");
        JSONArray members = new JSONArray();
        JSONArray list = group.getJSONArray("members");
        for (int i = 0; i < list.length(); i++)
        {
            String m = list.getString(i);
            members.put(StubServer.profile(m).put("card", cards == null ? "" : cards.optString(m, "")));
        }
        return new JSONObject().put("uin", group.getString("uin")).put("code", group.getString("code"))
                .put("name", group.getString("name")).put("members", members);
    }

    private static Object discussInfo(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        String self = r.account().getString("uin");
        JSONObject discuss = StubServer.discusses.get(r.param("discuss"));
        if (discuss == null || !isMember(discuss, self))
            throw new StubServer.Fail(21, "您不是该讨论组成员");
        JSONArray members = new JSONArray();
        JSONArray list = discuss.getJSONArray("members");
        for (int i = 0; i < list.length(); i++)
            members.put(StubServer.profile(list.getString(i)));
        return new JSONObject().put("uin", discuss.getString("uin")).put("name", discuss.getString("name"))
                .put("members", members);
    }

    private static Object groupMask(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        JSONObject account = r.account();
        String group = r.param("group");
        if (!StubServer.groups.containsKey(group) || !isMember(StubServer.groups.get(group), account.getString("uin")))
            throw new StubServer.Fail(21, "您不是该群成员");
        JSONObject masks = account.optJSONObject("groupMasks");
        if (masks == null)
            account.put("groupMasks", masks = new JSONObject());
        masks.put(group, Integer.parseInt(r.param("mask")));
        return null;
    }
}
