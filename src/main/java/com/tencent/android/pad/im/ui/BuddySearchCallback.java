/*
 * Turns the buddy search reply into a StrangerInfo and hands the outcome to BuddySearchActivity: a
 * parsed user goes to showStranger, and any failure goes to showSearchFailed with a message to
 * show.
 */
package com.tencent.android.pad.im.ui;

import com.tencent.qplus.async.Callback;
import com.tencent.qplus.async.callback.BaseCallback;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.data.StrangerInfo;
import com.tencent.qplus.parser.ResponseParser;

import org.json.JSONObject;

/**
 * The search's reply: whom the number belongs to, or the server's reason ("没有找到该用户").
 */
class BuddySearchCallback extends BaseCallback<StrangerInfo, Void> implements ResponseParser<StrangerInfo>
{
    final BuddySearchActivity activity;

    BuddySearchCallback(BuddySearchActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Parses the raw reply body. A nonzero retcode becomes an ImException that carries the
     * server's errmsg, which sends the request down the failure path with the server's own text;
     * {"retcode":0,"result":{...}} yields a StrangerInfo built from result.
     */
    public StrangerInfo parseResponse(String respContent, String... params) throws Exception
    {
        JSONObject json = new JSONObject(respContent);
        int retcode = json.getInt("retcode");
        if (retcode != 0)
        {
            throw new ImException(retcode, json.optString("errmsg"));
        }
        return new StrangerInfo(json.getJSONObject("result"));
    }

    @Override
    public void callOnResponse(Callback<StrangerInfo> callback)
    {
        activity.showStranger(callback.getValue());
    }

    @Override
    public void callOnFail(Callback<Throwable> callback)
    {
        Throwable e = callback.getValue();
        // Only an ImException's message is shown as it is. Any other throwable, or an ImException
        // with no message, shows the fixed retry text.
        activity.showSearchFailed(e instanceof ImException && e.getMessage() != null ? e.getMessage()
                : "网络通信出错,请重试");
    }
}
