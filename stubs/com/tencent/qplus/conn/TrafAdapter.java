// Stand-in for the protocol library's traffic counter (com.tencent.qplus): counts the bytes this app
// moved since startTraf(), and adds what was moved while logged out to the logged-out total.
package com.tencent.qplus.conn;

import android.net.TrafficStats;
import android.os.Process;

public class TrafAdapter
{
    private static long start;

    private static long unloginBytes;

    public static void startTraf()
    {
        start = bytes();
    }

    public static void addUnloginTraf()
    {
        long now = bytes();
        unloginBytes += now - start;
        start = now;
    }

    private static long bytes()
    {
        int uid = Process.myUid();
        return Math.max(0, TrafficStats.getUidRxBytes(uid)) + Math.max(0, TrafficStats.getUidTxBytes(uid));
    }
}
