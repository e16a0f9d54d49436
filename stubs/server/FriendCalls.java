// Stand-in for the IM server's friend calls (part of the server stand-in, see StubServer): find an account or
// stranger, their profile and add-friend setting ("allow": 0 anyone, 1 verify message, 2 refuse
// everyone, 3 answer the question, 4 verify), add, verify request, answer, and the answers to a request
// (accept and add back, accept, reject); and system messages put in an account's poll.
//
//   /buddy/find       tuin -> {uin, nick, status}                      (1: no such account)
//   /buddy/info       tuin -> the profile
//   /buddy/setting    tuin -> {allow}
//   /buddy/question   tuin -> {result: 0 and the question | 1 none set, question}
//   /buddy/add        tuin -> {}: each in the other's list            (2: tuin does not let anyone add)
//   /buddy/verify     tuin, msg -> {result: 0 sent | 1 refused}: queues {"type":"buddy_add","from","verifyType":
//                     "verify_required","message","stranger":profile} in tuin's poll
//   /buddy/answer     tuin, answer -> {result: 0 right, each in the other's list | 1 wrong}
//   /buddy/accept_add tuin, msg -> {}: each in the other's list
//   /buddy/accept     tuin -> {}: the requester tuin gets the account in his list   (3: no request from tuin)
//   /buddy/reject     tuin, msg -> {}: the request is dropped                        (3: no request from tuin)
//   /system/send      to, title, content, url -> {}: queues {"type":"system","title","content","url"} in to's poll
//                     (the operators' call; needs no session)
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendCalls
{
    public static void register()
    {
        StubServer.on("/buddy/find", FriendCalls::find);
        StubServer.on("/buddy/info", FriendCalls::info);
        StubServer.on("/buddy/setting", FriendCalls::setting);
        StubServer.on("/buddy/question", FriendCalls::question);
        StubServer.on("/buddy/add", FriendCalls::add);
        StubServer.on("/buddy/verify", FriendCalls::verify);
        StubServer.on("/buddy/answer", FriendCalls::answer);
        StubServer.on("/buddy/accept_add", FriendCalls::acceptAdd);
        StubServer.on("/buddy/accept", FriendCalls::accept);
        StubServer.on("/buddy/reject", FriendCalls::reject);
        StubServer.on("/system/send", FriendCalls::sendSystem);
    }

    /** Whether buddy is in the buddy list of uin. */
    public static boolean isBuddy(String uin, String buddy) throws JSONException
    {
        JSONArray groups = StubServer.person(uin).optJSONArray("buddyGroups");
        for (int i = 0; groups != null && i < groups.length(); i++)
        {
            JSONArray buddies = groups.getJSONObject(i).getJSONArray("buddies");
            for (int j = 0; j < buddies.length(); j++)
                if (buddies.getJSONObject(j).getString("uin").equals(buddy))
                    return true;
        }
        return false;
    }

    /** Puts buddy in the first buddy group of uin (a stranger gets one). */
    static void addBuddy(String uin, String buddy) throws JSONException
    {
        if (isBuddy(uin, buddy))
            return;
        JSONObject p = StubServer.person(uin);
        JSONArray groups = p.optJSONArray("buddyGroups");
        if (groups == null || groups.length() == 0)
        {
            groups = new JSONArray().put(new JSONObject().put("id", 0).put("name", "我的好友").put("buddies", new JSONArray()));
            p.put("buddyGroups", groups);
        }
        groups.getJSONObject(0).getJSONArray("buddies").put(new JSONObject().put("uin", buddy));
    }

    /** The record of the target tuin. */
    private static JSONObject target(StubServer.Req r) throws StubServer.Fail
    {
        JSONObject p = StubServer.person(r.param("tuin"));
        if (p == null)
            throw new StubServer.Fail(1, "没有找到该用户");
        return p;
    }

    /** Drops the pending request of from to asked (kept in asked's record); false when there is none. */
    private static boolean takeRequest(JSONObject asked, String from) throws JSONException
    {
        JSONArray pending = asked.optJSONArray("requests");
        for (int i = 0; pending != null && i < pending.length(); i++)
            if (pending.getString(i).equals(from))
            {
                pending.remove(i);
                return true;
            }
        return false;
    }

    private static Object find(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        r.account();
        JSONObject p = target(r);
        return new JSONObject().put("uin", p.getString("uin")).put("nick", p.optString("nick"))
                .put("status", StubServer.statusSeenByOthers(p.getString("uin")));
    }

    private static Object info(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        r.account();
        return StubServer.profile(target(r).getString("uin"));
    }

    private static Object setting(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        r.account();
        return new JSONObject().put("allow", target(r).optInt("allow"));
    }

    private static Object question(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        r.account();
        String question = target(r).optString("question");
        return new JSONObject().put("result", question.length() > 0 ? 0 : 1).put("question", question);
    }

    private static Object add(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        JSONObject me = r.account();
        JSONObject p = target(r);
        if (p.optInt("allow") != 0)
            throw new StubServer.Fail(2, "对方不允许任何人直接添加");
        addBuddy(me.getString("uin"), p.getString("uin"));
        addBuddy(p.getString("uin"), me.getString("uin"));
        return null;
    }

    private static Object verify(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        JSONObject me = r.account();
        JSONObject p = target(r);
        if (p.optInt("allow") == 2)
            return new JSONObject().put("result", 1);
        String uin = me.getString("uin");
        takeRequest(p, uin);
        if (!p.has("requests"))
            p.put("requests", new JSONArray());
        p.getJSONArray("requests").put(uin);
        StubServer.queue(p.getString("uin"), StubServer.event("buddy_add").put("from", uin)
                .put("verifyType", "verify_required").put("message", r.param("msg", ""))
                .put("stranger", StubServer.profile(uin)));
        return new JSONObject().put("result", 0);
    }

    private static Object answer(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        JSONObject me = r.account();
        JSONObject p = target(r);
        String answer = p.optString("answer");
        if (p.optInt("allow") != 3 || answer.length() == 0 || !answer.equals(r.param("answer").trim()))
            return new JSONObject().put("result", 1);
        addBuddy(me.getString("uin"), p.getString("uin"));
        addBuddy(p.getString("uin"), me.getString("uin"));
        return new JSONObject().put("result", 0);
    }

    private static Object acceptAdd(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        JSONObject me = r.account();
        JSONObject p = target(r);
        takeRequest(me, p.getString("uin"));
        addBuddy(me.getString("uin"), p.getString("uin"));
        addBuddy(p.getString("uin"), me.getString("uin"));
        return null;
    }

    private static Object accept(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        JSONObject me = r.account();
        JSONObject p = target(r);
        if (!takeRequest(me, p.getString("uin")))
            throw new StubServer.Fail(3, "没有这个好友请求");
        addBuddy(p.getString("uin"), me.getString("uin"));
        return null;
    }

    private static Object reject(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        JSONObject me = r.account();
        JSONObject p = target(r);
        if (!takeRequest(me, p.getString("uin")))
            throw new StubServer.Fail(3, "没有这个好友请求");
        return null;
    }

    private static Object sendSystem(StubServer.Req r) throws StubServer.Fail, JSONException
    {
        String to = r.param("to");
        if (StubServer.accounts.get(to) == null)
            throw new StubServer.Fail(1, "没有找到该用户");
        StubServer.queue(to, StubServer.event("system").put("title", r.param("title"))
                .put("content", r.param("content")).put("url", r.param("url", "")));
        return null;
    }
}
