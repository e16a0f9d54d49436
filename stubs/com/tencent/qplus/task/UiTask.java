// Stand-in for the protocol library's UI task (com.tencent.qplus): runs its work off the UI thread, then
// onSucceed with the result, or onFailed with what the work threw, on the UI thread.
package com.tencent.qplus.task;

import android.content.Context;
import android.content.res.Resources;

public abstract class UiTask<R, P>
{
    private final Context context;

    public UiTask(Context context)
    {
        this.context = context;
    }

    /** The work, on a background thread. */
    protected abstract R doInBackground() throws Exception;

    protected void onSucceed(R result)
    {
    }

    protected void onFailed(Throwable error)
    {
    }

    public Context getContext()
    {
        return context;
    }

    public Resources getResources()
    {
        return context.getResources();
    }

    public void execute()
    {
        new Thread(getClass().getSimpleName())
        {
            @Override
            public void run()
            {
                try
                {
                    final R result = doInBackground();
                    TaskRunner.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onSucceed(result);
                        }
                    });
                }
                catch (final Throwable error)
                {
                    TaskRunner.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onFailed(error);
                        }
                    });
                }
            }
        }.start();
    }
}
