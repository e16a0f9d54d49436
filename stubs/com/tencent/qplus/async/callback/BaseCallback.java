// Stand-in for the protocol library (com.tencent.qplus): the callback of one server request. The caller parses
// the reply, hands the result to storeResultTemp, then calls callOnResponse, all on the UI thread; any failure
// (the parser's too) goes to callOnFail.
package com.tencent.qplus.async.callback;

import com.tencent.qplus.async.Callback;

public abstract class BaseCallback<A, B>
{
    public void callOnResponse(Callback<A> callback)
    {
    }

    public void callOnFail(Callback<Throwable> callback)
    {
    }

    public void storeResultTemp(A result, String... keys)
    {
    }
}
