// Stand-in for the video library (com.tencent.IcuApp): whether the video call's screen is running.
package com.tencent.IcuApp;

public class ICUMgrImpl
{
    public static boolean IsStartActivity()
    {
        return IcuPrepareActivity.running;
    }
}
