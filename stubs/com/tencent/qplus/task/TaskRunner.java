// Stand-in for the protocol library's task runner (com.tencent.qplus): runs posted tasks on the UI thread.
package com.tencent.qplus.task;

import android.os.Handler;
import android.os.Looper;

public class TaskRunner
{
    private static Handler handler;

    public static void init()
    {
        handler = new Handler(Looper.getMainLooper());
    }

    public static void post(Runnable task)
    {
        handler().post(task);
    }

    public static void postDelayed(Runnable task, long delayMs)
    {
        handler().postDelayed(task, delayMs);
    }

    private static Handler handler()
    {
        if (handler == null)
            init();
        return handler;
    }
}
