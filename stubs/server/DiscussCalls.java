// Stand-in for the IM server (see StubServer): the discussion calls. A discussion record is
// {"uin","name","members":[uin...]}; each account member also lists its uin under "discusses", which
// its next login reads. Every change is queued to the other members' polls as {"type":"discuss",
// "discuss":{uin,name,members:[profile]}}.
//   /discuss_create  members (uins, comma-separated), name (optional, default 讨论组) -> the discussion;
//                    the caller is a member of it
//   /discuss_add     did, members -> the discussion; members it has already are skipped
//   /discuss_rename  did, name -> the discussion
//   /discuss_quit    did -> {}; the caller is no longer a member
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DiscussCalls
{
    /** The name of a new discussion; the app renames a discussion still so named with its first message. */
    static final String DEFAULT_NAME = "讨论组";

    static void register()
    {
        StubServer.on("/discuss_create", DiscussCalls::create);
        StubServer.on("/discuss_add", DiscussCalls::add);
        StubServer.on("/discuss_rename", DiscussCalls::rename);
        StubServer.on("/discuss_quit", DiscussCalls::quit);
    }

    private static Object create(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        String self = r.account().getString("uin");
        List<String> members = uins(r);
        members.remove(self);
        if (members.isEmpty())
            throw new StubServer.Fail(1, "请选择讨论组成员");
        members.add(0, self);
        int next = 30001;
        for (String uin : StubServer.discusses.keySet())
            next = Math.max(next, Integer.parseInt(uin) + 1);
        String did = String.valueOf(next);
        JSONObject d = new JSONObject().put("uin", did).put("name", r.param("name", DEFAULT_NAME))
                .put("members", new JSONArray());
        StubServer.discusses.put(did, d);
        join(d, members);
        tell(d, self);
        return reply(d);
    }

    private static Object add(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        String self = r.account().getString("uin");
        JSONObject d = discuss(r, self);
        join(d, uins(r));
        tell(d, self);
        return reply(d);
    }

    private static Object rename(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        String self = r.account().getString("uin");
        JSONObject d = discuss(r, self);
        String name = r.param("name").trim();
        if (name.length() == 0)
            throw new StubServer.Fail(5, "讨论组名称不能为空");
        d.put("name", name);
        tell(d, self);
        return reply(d);
    }

    private static Object quit(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        JSONObject acc = r.account();
        String self = acc.getString("uin");
        JSONObject d = discuss(r, self);
        remove(d.getJSONArray("members"), self);
        remove(acc.getJSONArray("discusses"), d.getString("uin"));
        if (d.getJSONArray("members").length() == 0)
            StubServer.discusses.remove(d.getString("uin"));
        else
            tell(d, self);
        return null;
    }

    /** The discussion named by "did", which the caller must be a member of. */
    private static JSONObject discuss(StubServer.Req r, String self) throws StubServer.Fail, JSONException
    {
        JSONObject d = StubServer.discusses.get(r.param("did"));
        if (d == null || indexOf(d.getJSONArray("members"), self) < 0)
            throw new StubServer.Fail(4, "讨论组不存在或您已不在其中");
        return d;
    }

    /** The uins of "members"; each must be an account or a known person. */
    private static List<String> uins(StubServer.Req r) throws StubServer.Fail
    {
        List<String> list = new ArrayList<String>();
        for (String uin : r.param("members").split(","))
        {
            if (uin.length() == 0 || list.contains(uin))
                continue;
            if (StubServer.person(uin) == null)
                throw new StubServer.Fail(2, "帐号不存在 " + uin);
            list.add(uin);
        }
        return list;
    }

    /** Makes the people members of the discussion; those that are members already are skipped. */
    private static void join(JSONObject d, List<String> uins) throws JSONException
    {
        JSONArray members = d.getJSONArray("members");
        for (String uin : uins)
        {
            if (indexOf(members, uin) >= 0)
                continue;
            members.put(uin);
            JSONObject acc = StubServer.accounts.get(uin);
            if (acc != null)
                acc.getJSONArray("discusses").put(d.getString("uin"));
        }
    }

    /** Queues the discussion as it is now to every account member but the one who changed it. */
    private static void tell(JSONObject d, String actor) throws JSONException
    {
        JSONArray members = d.getJSONArray("members");
        for (int i = 0; i < members.length(); i++)
        {
            String uin = members.getString(i);
            if (!uin.equals(actor) && StubServer.accounts.containsKey(uin))
                StubServer.queue(uin, StubServer.event("discuss").put("discuss", reply(d)));
        }
    }

    /** The discussion as the app reads it. */
    private static JSONObject reply(JSONObject d) throws JSONException
    {
        JSONArray members = new JSONArray();
        JSONArray uins = d.getJSONArray("members");
        for (int i = 0; i < uins.length(); i++)
            members.put(StubServer.profile(uins.getString(i)));
        return new JSONObject().put("uin", d.getString("uin")).put("name", d.getString("name"))
                .put("members", members);
    }

    private static int indexOf(JSONArray list, String value) throws JSONException
    {
        for (int i = 0; i < list.length(); i++)
            if (list.getString(i).equals(value))
                return i;
        return -1;
    }

    private static void remove(JSONArray list, String value) throws JSONException
    {
        int i = indexOf(list, value);
        if (i >= 0)
            list.remove(i);
    }
}
