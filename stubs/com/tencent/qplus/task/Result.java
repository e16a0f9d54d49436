// Stand-in for the protocol library's task result (com.tencent.qplus): the value a task produced, or its error.
package com.tencent.qplus.task;

public class Result<T>
{
    public final T value;

    public final Throwable error;

    public Result(T value, Throwable error)
    {
        this.value = value;
        this.error = error;
    }
}
