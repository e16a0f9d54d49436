// Stand-in for the protocol library's log (com.tencent.qplus): forwards to android.util.Log,
// and with the system property com.tencent.qplus.debug unset it keeps only warnings and errors.
package com.tencent.qplus.log;

import android.content.Context;

public class Log
{
    private static boolean debug;

    public static void init(Context context)
    {
        debug = Boolean.getBoolean("com.tencent.qplus.debug");
        d("Log", "log file suffix: " + System.getProperty("com.tencent.qplus.logfile", ""));
    }

    public static void v(String tag, String msg)
    {
        if (debug)
            android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg)
    {
        if (debug)
            android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg)
    {
        if (debug)
            android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg)
    {
        android.util.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t)
    {
        android.util.Log.w(tag, msg, t);
    }

    public static void e(String tag, String msg)
    {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t)
    {
        android.util.Log.e(tag, msg, t);
    }

    public static void error(String tag, Throwable t)
    {
        android.util.Log.e(tag, String.valueOf(t), t);
    }

    /** The start-up hook: notes the moment the process came up. */
    public static class Startup
    {
        public static void run()
        {
            d("Startup", "process started at " + System.currentTimeMillis());
        }
    }
}
