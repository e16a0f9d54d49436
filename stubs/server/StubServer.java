// Stand-in for the servers the app talks to (the IM server behind "im.example", and the other host names
// res/raw/hosts maps here): one small JDK HTTP server on 127.0.0.1:18080, loaded from stubs/server/data.json
// (accounts with password MD5, profiles, buddy groups, groups, discussions; strangers with their add-friend
// settings; weather per city). Every call is POST or GET with form or query parameters and replies
// {"retcode":0,"result":{...}}, or {"retcode":N,"errmsg":"..."} on failure.
//
// Calls so far (uin + session are the ones the login replied):
//   /login   uin, password (MD5 hex), status (online|away|hidden)
//            -> {uin, session, status, profile, buddyGroups:[{id,name,buddies:[buddy]}], groups, discusses}
//            A second login of a live account queues {"type":"kick_off"} for the first session.
//   /logout  uin, session -> {}
//   /poll    uin, session -> {events:[{"type":...}, ...]}: what was queued for the session; a session that
//            was kicked off gets its last events once, then 103.
//   /get_signature  uin, session, target -> {uin, signature}
//   /        the registration page (HTML), for the register link; /feedback the about panel's feedback page.
//
// HOW TO ADD A CALL: write `private static Object name(Req r) throws Fail` that returns the "result" (a
// JSONObject, or null for {}), and register it in the static block below: on("/name", StubServer::name).
// r.param("x") reads a parameter; r.account() is the signed-in account record of the request's uin+session
// (Fail 103 when the session is not live); person(uin) is any account or stranger record, profile(uin) its
// public JSON as the app reads it. throw new Fail(code, "text") for an error reply. queue(uin, event) puts
// an event ({"type":"message"|"buddy_add"|"system"|..., ...}) in that account's poll (kept until it logs in
// when it is offline); the app's PadImManagerService switches on "type". Handlers run under one lock, so
// they may change the data freely.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubServer
{
    public static final int PORT = 18080;

    /** A call's failure: its retcode and text. */
    public static class Fail extends Exception
    {
        final int code;

        public Fail(int code, String message)
        {
            super(message);
            this.code = code;
        }
    }

    /** A reply that is not JSON (a page). */
    public static class Raw
    {
        final String contentType;
        final byte[] body;

        public Raw(String contentType, String body)
        {
            this(contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        public Raw(String contentType, byte[] body)
        {
            this.contentType = contentType;
            this.body = body;
        }
    }

    public interface Handler
    {
        Object handle(Req r) throws Fail, JSONException;
    }

    /** One request: its path and parameters. */
    public static class Req
    {
        public final String path;
        final Map<String, String> params;

        Req(String path, Map<String, String> params)
        {
            this.path = path;
            this.params = params;
        }

        public String param(String name) throws Fail
        {
            String v = params.get(name);
            if (v == null)
                throw new Fail(100, "缺少参数 " + name);
            return v;
        }

        public String param(String name, String defaultValue)
        {
            String v = params.get(name);
            return v == null ? defaultValue : v;
        }

        /** The record of the signed-in account this request's uin and session belong to. */
        public JSONObject account() throws Fail
        {
            Session s = sessions.get(param("session", ""));
            if (s == null || s.ended || !s.uin.equals(param("uin", "")))
                throw new Fail(103, "会话已失效，请重新登录");
            return accounts.get(s.uin);
        }
    }

    /** One login of an account and the events queued for it. */
    static class Session
    {
        final String uin;
        final String key;
        String status;
        boolean ended;
        final List<JSONObject> events = new ArrayList<JSONObject>();

        Session(String uin, String key, String status)
        {
            this.uin = uin;
            this.key = key;
            this.status = status;
        }
    }

    private static final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private static final Object lock = new Object();
    private static HttpServer server;

    static JSONObject data;
    static final Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
    static final Map<String, JSONObject> strangers = new LinkedHashMap<String, JSONObject>();
    static final Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
    static final Map<String, JSONObject> discusses = new LinkedHashMap<String, JSONObject>();
    static final Map<String, Session> sessions = new HashMap<String, Session>();
    /** The live session of each signed-in account. */
    static final Map<String, Session> live = new HashMap<String, Session>();
    /** Events for accounts that are not signed in, handed to their next session. */
    static final Map<String, List<JSONObject>> offline = new HashMap<String, List<JSONObject>>();

    static
    {
        on("/", StubServer::registerPage);
        on("/feedback", StubServer::feedbackPage);
        DiscussCalls.register();
        on("/login", StubServer::login);
        on("/logout", StubServer::logout);
        on("/poll", StubServer::poll);
        on("/get_signature", StubServer::getSignature);
        WidgetCalls.register();
        FileCalls.register();
        FriendCalls.register();
        ChatCalls.register();
    }

    public static void on(String path, Handler handler)
    {
        handlers.put(path, handler);
    }

    /** Starts the server with the data file's state; does nothing when it runs already. */
    public static synchronized void start()
    {
        if (server != null)
            return;
        try
        {
            load(new File(System.getProperty("stubserver.data", "stubs/server/data.json")));
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext("/", StubServer::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "StubServer");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        }
        catch (BindException e)
        {
            // Another copy in this JVM (another class loader) already serves the port.
        }
        catch (IOException | JSONException e)
        {
            throw new IllegalStateException("server stand-in did not start", e);
        }
    }

    /** Stops the server; the next start begins again from the data file. */
    public static synchronized void stop()
    {
        if (server == null)
            return;
        server.stop(0);
        server = null;
    }

    static void load(File file) throws IOException, JSONException
    {
        synchronized (lock)
        {
            data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            accounts.clear();
            strangers.clear();
            groups.clear();
            discusses.clear();
            sessions.clear();
            live.clear();
            offline.clear();
            index(data.getJSONArray("accounts"), accounts);
            index(data.getJSONArray("strangers"), strangers);
            index(data.getJSONArray("groups"), groups);
            index(data.getJSONArray("discusses"), discusses);
        }
    }

    private static void index(JSONArray list, Map<String, JSONObject> map) throws JSONException
    {
        for (int i = 0; i < list.length(); i++)
            map.put(list.getJSONObject(i).getString("uin"), list.getJSONObject(i));
    }

    private static void serve(HttpExchange ex) throws IOException
    {
        byte[] body;
        String type = "application/json; charset=utf-8";
        try
        {
            Map<String, String> params = new HashMap<String, String>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            Req req = new Req(ex.getRequestURI().getPath(), params);
            JSONObject reply = new JSONObject();
            Handler h = handlers.get(req.path);
            try
            {
                if (h == null)
                    throw new Fail(404, "没有这个接口 " + req.path);
                Object result;
                synchronized (lock)
                {
                    result = h.handle(req);
                }
                if (result instanceof Raw)
                {
                    type = ((Raw) result).contentType;
                    body = ((Raw) result).body;
                    send(ex, type, body);
                    return;
                }
                reply.put("retcode", 0);
                reply.put("result", result == null ? new JSONObject() : result);
            }
            catch (Fail f)
            {
                reply.put("retcode", f.code);
                reply.put("errmsg", f.getMessage());
            }
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        catch (JSONException e)
        {
            body = ("{\"retcode\":500,\"errmsg\":\"" + e.getMessage().replace('"', '\'') + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        send(ex, type, body);
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parse(String s, Map<String, String> params)
    {
        if (s == null || s.length() == 0)
            return;
        for (String pair : s.split("&"))
        {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- shared helpers for handlers ----

    /** The record of an account or a stranger, or null. */
    public static JSONObject person(String uin)
    {
        JSONObject p = accounts.get(uin);
        return p != null ? p : strangers.get(uin);
    }

    /** The status others see: 100 online, 101 away, 0 offline (hidden shows as offline). */
    public static int statusSeenByOthers(String uin)
    {
        Session s = live.get(uin);
        if (s == null)
            return 0;
        return "online".equals(s.status) ? 100 : "away".equals(s.status) ? 101 : 0;
    }

    /** A person's public profile as the app reads it (no password, question or answer). */
    public static JSONObject profile(String uin) throws JSONException
    {
        JSONObject p = person(uin);
        JSONObject o = new JSONObject();
        for (String k : new String[] { "uin", "nick", "gender", "shengxiao", "birthday", "country", "province",
                "city", "mobile", "phone", "email", "homepage", "personal", "signature", "allow" })
            if (p.has(k))
                o.put(k, p.get(k));
        o.put("status", statusSeenByOthers(uin));
        return o;
    }

    /** Puts an event in the account's poll: its live session's, or kept for its next login. */
    public static void queue(String uin, JSONObject event)
    {
        Session s = live.get(uin);
        if (s != null)
        {
            s.events.add(event);
            return;
        }
        List<JSONObject> list = offline.get(uin);
        if (list == null)
            offline.put(uin, list = new ArrayList<JSONObject>());
        list.add(event);
    }

    public static JSONObject event(String type) throws JSONException
    {
        return new JSONObject().put("type", type);
    }

    // ---- handlers ----

    private static Raw page(String title, String text)
    {
        return new Raw("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h2>" + title + "</h2><p>" + text + "</p></body></html>");
    }

    private static Object registerPage(Req r)
    {
        return page("注册帐号", "帐号由服务器管理员在 data.json 中开通。");
    }

    private static Object feedbackPage(Req r)
    {
        return page("意见反馈", "意见请发给服务器管理员。");
    }

    private static Object login(Req r) throws Fail, JSONException
    {
        String uin = r.param("uin");
        JSONObject acc = accounts.get(uin);
        if (acc == null)
            throw new Fail(1, "帐号不存在，请重新输入");
        if (!acc.getString("password").equalsIgnoreCase(r.param("password")))
            throw new Fail(2, "密码错误，请重新输入");
        String status = r.param("status", "online");
        Session old = live.get(uin);
        if (old != null)
        {
            old.events.add(event("kick_off"));
            old.ended = true;
        }
        Session s = new Session(uin, UUID.randomUUID().toString(), status);
        sessions.put(s.key, s);
        live.put(uin, s);
        List<JSONObject> waiting = offline.remove(uin);
        if (waiting != null)
            s.events.addAll(waiting);

        JSONObject self = profile(uin);
        self.put("status", "online".equals(status) ? 100 : "away".equals(status) ? 101 : 102);
        JSONArray buddyGroups = new JSONArray();
        JSONArray bg = acc.getJSONArray("buddyGroups");
        for (int i = 0; i < bg.length(); i++)
        {
            JSONObject g = bg.getJSONObject(i);
            JSONArray buddies = new JSONArray();
            JSONArray list = g.getJSONArray("buddies");
            for (int j = 0; j < list.length(); j++)
            {
                JSONObject b = list.getJSONObject(j);
                JSONObject p = profile(b.getString("uin"));
                p.put("group", g.getInt("id"));
                p.put("mark", b.optString("mark", ""));
                buddies.put(p);
            }
            buddyGroups.put(new JSONObject().put("id", g.getInt("id")).put("name", g.getString("name"))
                    .put("buddies", buddies));
        }
        JSONArray groupList = new JSONArray();
        JSONArray gl = acc.getJSONArray("groups");
        for (int i = 0; i < gl.length(); i++)
        {
            JSONObject g = groups.get(gl.getString(i));
            groupList.put(new JSONObject().put("uin", g.getString("uin")).put("code", g.getString("code"))
                    .put("name", g.getString("name")));
        }
        JSONArray discussList = new JSONArray();
        JSONArray dl = acc.getJSONArray("discusses");
        for (int i = 0; i < dl.length(); i++)
        {
            JSONObject d = discusses.get(dl.getString(i));
            discussList.put(new JSONObject().put("uin", d.getString("uin")).put("name", d.getString("name")));
        }
        return new JSONObject().put("uin", uin).put("session", s.key).put("status", status).put("profile", self)
                .put("buddyGroups", buddyGroups).put("groups", groupList).put("discusses", discussList);
    }

    private static Object logout(Req r) throws Fail
    {
        r.account();
        Session s = sessions.remove(r.param("session"));
        live.remove(s.uin);
        return null;
    }

    private static Object poll(Req r) throws Fail, JSONException
    {
        Session s = sessions.get(r.param("session"));
        if (s == null || !s.uin.equals(r.param("uin")))
            throw new Fail(103, "会话已失效，请重新登录");
        JSONArray events = new JSONArray();
        for (JSONObject e : s.events)
            events.put(e);
        s.events.clear();
        if (s.ended)
            sessions.remove(s.key);
        return new JSONObject().put("events", events);
    }

    private static Object getSignature(Req r) throws Fail, JSONException
    {
        r.account();
        JSONObject p = person(r.param("target"));
        if (p == null)
            throw new Fail(4, "帐号不存在");
        return new JSONObject().put("uin", p.getString("uin")).put("signature", p.optString("signature", ""));
    }
}
