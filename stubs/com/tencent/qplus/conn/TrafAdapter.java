// Stand-in for the protocol library (com.tencent.qplus): counts this process's network traffic while nobody is
// logged in: startTraf() marks the start, addUnloginTraf() adds the bytes since then to the unlogged total.
package com.tencent.qplus.conn;

import android.net.TrafficStats;
import android.os.Process;

public class TrafAdapter
{
    private static long start = -1;
    private static long unloginTraf;

    private static long bytes()
    {
        int uid = Process.myUid();
        return Math.max(0, TrafficStats.getUidRxBytes(uid)) + Math.max(0, TrafficStats.getUidTxBytes(uid));
    }

    public static synchronized void startTraf()
    {
        start = bytes();
    }

    public static synchronized void addUnloginTraf()
    {
        if (start >= 0)
            unloginTraf += Math.max(0, bytes() - start);
        start = -1;
    }

}
