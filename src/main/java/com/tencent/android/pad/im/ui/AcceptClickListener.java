/*
 * Acts both as the accept button's click listener and as the callback of the request it sends. A
 * click disables the button and sends the accept through BuddyService, with this object as parser
 * and callback. Only a failure enables the button again, so after success it stays disabled.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
import android.widget.Toast;

import com.tencent.android.pad.imservice.BuddyService;
import com.tencent.qplus.async.Callback;
import com.tencent.qplus.async.callback.BaseCallback;
import com.tencent.qplus.parser.ResponseParser;
import com.tencent.qplus.service.BuddyAddMessage;

import org.json.JSONObject;

/**
 * Accepts the friend request of the message; the button stays disabled once it is done.
 */
class AcceptClickListener extends BaseCallback<Void, Void> implements View.OnClickListener, ResponseParser<Void>
{
    final BuddyAddMessage message;

    /**
     * Set on each click so that callOnFail re-enables the view that was clicked; it is null before
     * the first click.
     */
    private View button;

    AcceptClickListener(BuddyAddMessage message)
    {
        this.message = message;
    }

    public void onClick(View v)
    {
        button = v;
        v.setEnabled(false);
        send();
    }

    void send()
    {
        // The message's sender is the one whose request is accepted.
        BuddyService.accept(message.getFromUin(), this);
    }

    public Void parseResponse(String respContent, String... params) throws Exception
    {
        // Any retcode other than 0, or a body that can't be read as JSON, sends the outcome to
        // callOnFail.
        if (new JSONObject(respContent).getInt("retcode") != 0)
        {
            throw new Exception();
        }
        return null;
    }

    @Override
    public void callOnFail(Callback<Throwable> callback)
    {
        Toast.makeText(button.getContext(), "服务器忙,请稍后再试。", Toast.LENGTH_LONG).show();
        button.setEnabled(true);
    }
}
