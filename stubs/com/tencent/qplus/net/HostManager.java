// Stand-in for the protocol library's host map (com.tencent.qplus): maps the host names the app uses
// to the addresses listed in res/raw/hosts (host=address[:port]).
package com.tencent.qplus.net;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class HostManager
{
    private static final Map<String, String> hosts = new HashMap<String, String>();

    /** Nothing to set up: the application loads res/raw/hosts before it calls init. */
    public static void init(Context context)
    {
    }

    public static void loadHosts(Properties p)
    {
        for (String name : p.stringPropertyNames())
            hosts.put(name, p.getProperty(name).trim());
    }

    /** The address for a host name; an unknown name maps to itself. */
    public static String getHost(String name)
    {
        String address = hosts.get(name);
        return address == null ? name : address;
    }

    /** The URL with its host replaced by the mapped address; a bare host name gets http:// in front. */
    public static String map(String url)
    {
        if (!url.contains("://"))
            url = "http://" + url;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String address = hosts.get(host);
        if (address == null)
            return url;
        String authority = uri.getPort() == -1 ? address : address.replaceFirst(":\\d+$", "") + ":" + uri.getPort();
        return uri.buildUpon().encodedAuthority(authority).build().toString();
    }
}
