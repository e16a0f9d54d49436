package com.tencent.android.pad.im.ui;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.android.pad.paranoid.utils.DialogUtils;
import com.tencent.qplus.async.Callback;
import com.tencent.qplus.async.callback.BaseCallback;
import com.tencent.qplus.parser.ResponseParser;
import com.tencent.qplus.service.BuddyAddMessage;

import org.json.JSONObject;

/**
 * Accept and add back: on success the request dialog turns into the success dialog ("完成",
 * "发起会话"); on failure it can be sent again or closed.
 */
class AcceptAddCallback extends BaseCallback<Void, Void> implements ResponseParser<Void>
{
    private final BuddyAddDialogClickListener listener;

    private final BuddyAddMessage message;

    private final AlertDialog dialog;

    private final Button positiveButton;

    private final Button negativeButton;

    AcceptAddCallback(BuddyAddDialogClickListener listener, BuddyAddMessage message, AlertDialog dialog,
            Button positiveButton, Button negativeButton)
    {
        this.listener = listener;
        this.message = message;
        this.dialog = dialog;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    public Void parseResponse(String respContent, String... params) throws Exception
    {
        if (new JSONObject(respContent).getInt("retcode") != 0)
        {
            throw new Exception();
        }
        return null;
    }

    @Override
    public void callOnResponse(Callback<Void> callback)
    {
        positiveButton.setEnabled(true);
        BuddyAddDialogHelper.setupSuccessDialog(message, dialog, positiveButton, negativeButton);
    }

    @Override
    public void callOnFail(Callback<Throwable> callback)
    {
        Toast.makeText(listener.helper, "服务器忙,请稍后再试。", Toast.LENGTH_LONG).show();
        positiveButton.setEnabled(true);
        DialogUtils.setDialogClosable(dialog, true);
    }
}
