/*
 * Click listener and callback in one for the add-back button of the added-you dialog. A click
 * disables the button and sends accept-and-add for the sender, with this object as parser and
 * callback. On success, the same dialog is rebuilt as the success dialog. On failure, a toast
 * appears and the button is enabled again, so the user can retry.
 */
package com.tencent.android.pad.im.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.android.pad.imservice.BuddyService;
import com.tencent.qplus.async.Callback;
import com.tencent.qplus.async.callback.BaseCallback;
import com.tencent.qplus.parser.ResponseParser;
import com.tencent.qplus.service.BuddyAddMessage;

import org.json.JSONObject;

/**
 * "加为好友" on the added-you dialog: adds the sender back; on success the dialog turns into the
 * success dialog.
 */
class AddSuccessListener extends BaseCallback<Void, Void> implements View.OnClickListener, ResponseParser<Void>
{
    private final BuddyAddMessage message;

    private final Button positiveButton;

    private final AlertDialog dialog;

    private final Button negativeButton;

    private final Context context;

    AddSuccessListener(BuddyAddMessage message, Button positiveButton, AlertDialog dialog, Button negativeButton,
            Context context)
    {
        this.message = message;
        this.positiveButton = positiveButton;
        this.dialog = dialog;
        this.negativeButton = negativeButton;
        this.context = context;
    }

    public void onClick(View v)
    {
        positiveButton.setEnabled(false);
        // The empty second argument is passed as is with every add-back.
        BuddyService.acceptAndAdd(message.getFromUin(), "", this);
    }

    public Void parseResponse(String respContent, String... params) throws Exception
    {
        // Any retcode other than 0, or a body that can't be read, ends in callOnFail.
        if (new JSONObject(respContent).getInt("retcode") != 0)
        {
            throw new Exception();
        }
        return null;
    }

    @Override
    public void callOnResponse(Callback<Void> callback)
    {
        // Enabled again because this button carries on as a button of the success dialog.
        positiveButton.setEnabled(true);
        BuddyAddDialogHelper.setupSuccessDialog(message, dialog, positiveButton, negativeButton);
    }

    @Override
    public void callOnFail(Callback<Throwable> callback)
    {
        // The dialog stays open on failure, so pressing the button again resends the request.
        Toast.makeText(context, "服务器忙,请稍后再试。", Toast.LENGTH_LONG).show();
        positiveButton.setEnabled(true);
    }
}
