// Stand-in for the protocol library (com.tencent.qplus): the HTTP side of one IM connection. It calls the IM
// server ("im.example", mapped by HostManager to the server stand-in) with form parameters, adds the uin and
// session key once logged in, and reads the {"retcode":0,"result":{...}} replies.
package com.tencent.qplus.conn;

import com.tencent.qplus.data.ImException;
import com.tencent.qplus.net.HostManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpContext
{
    public static final String IM_SERVER = "http://im.example";
    private static final int TIMEOUT_MS = 10000;

    private String uin;
    private String session;

    public HttpContext()
    {
    }

    public HttpContext(String uin, String session)
    {
        this.uin = uin;
        this.session = session;
    }

    public String getUin()
    {
        return uin;
    }

    public String getSession()
    {
        return session;
    }

    /**
     * Calls path on the IM server with the given name/value pairs (plus uin and session when this context has
     * them) and returns the reply's "result". A retcode other than 0 throws ImException with that code and
     * the server's text; a failed connection throws ImException with the IOException as cause.
     */
    public JSONObject call(String path, String... namesAndValues) throws ImException
    {
        try
        {
            JSONObject reply = new JSONObject(new String(fetch(path, namesAndValues), "UTF-8"));
            int retcode = reply.getInt("retcode");
            if (retcode != 0)
                throw new ImException(retcode, reply.optString("errmsg"));
            JSONObject result = reply.optJSONObject("result");
            return result == null ? new JSONObject() : result;
        }
        catch (IOException e)
        {
            throw new ImException(e);
        }
        catch (JSONException e)
        {
            throw new ImException(e);
        }
    }

    /** POSTs to path on the IM server as call does and returns the reply's bytes: a file the server keeps. */
    public byte[] fetch(String path, String... namesAndValues) throws IOException
    {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2)
            add(form, namesAndValues[i], namesAndValues[i + 1]);
        if (session != null)
        {
            add(form, "uin", uin);
            add(form, "session", session);
        }
        return request(IM_SERVER + path, form.toString());
    }

    private static void add(StringBuilder form, String name, String value) throws IOException
    {
        if (form.length() > 0)
            form.append('&');
        form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    /** GETs a URL (its host mapped by HostManager) and returns the body as text. */
    public String get(String url) throws IOException
    {
        return new String(request(url, null), "UTF-8");
    }

    /** POSTs a form body to a URL (its host mapped by HostManager) and returns the reply as text. */
    public static String post(String url, String form) throws IOException
    {
        return new String(request(url, form), "UTF-8");
    }

    private static byte[] request(String url, String form) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(HostManager.map(url)).openConnection();
        try
        {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (form != null)
            {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;)
                body.write(buf, 0, n);
            in.close();
            return body.toByteArray();
        }
        finally
        {
            conn.disconnect();
        }
    }
}
