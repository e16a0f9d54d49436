// Stand-in for the protocol library's task callback (com.tencent.qplus): told the task's result on the UI thread.
package com.tencent.qplus.task.callback;

import com.tencent.qplus.task.Result;

public abstract class ResultCallback<A, B>
{
    public abstract void onResult(Result<A> result);
}
