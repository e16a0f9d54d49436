/*
 * Response parser and callback for accepting a friend request from a dialog. parseResponse turns
 * any nonzero retcode into an exception, and the base callback then routes the outcome to
 * callOnResponse or callOnFail. positiveButton and dialog are package-visible so that
 * AcceptAddCallback can take over the success path with the same dialog.
 */
package com.tencent.android.pad.im.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.android.pad.paranoid.utils.DialogUtils;
import com.tencent.qplus.async.Callback;
import com.tencent.qplus.async.callback.BaseCallback;
import com.tencent.qplus.parser.ResponseParser;
import com.tencent.qplus.service.BuddyAddMessage;

import org.json.JSONObject;

/**
 * Accept: on success the request dialog closes; on failure it can be sent again or closed.
 */
class AcceptCallback extends BaseCallback<Void, Void> implements ResponseParser<Void>
{
    private final BuddyAddDialogClickListener listener;

    final Button positiveButton;

    final Dialog dialog;

    AcceptCallback(BuddyAddDialogClickListener listener, Button positiveButton, BuddyAddMessage message,
            AlertDialog dialog)
    {
        this(listener, positiveButton, dialog);
    }

    AcceptCallback(BuddyAddDialogClickListener listener, Button positiveButton, Dialog dialog)
    {
        this.listener = listener;
        this.positiveButton = positiveButton;
        this.dialog = dialog;
    }

    public Void parseResponse(String respContent, String... params) throws Exception
    {
        // A nonzero retcode, a body that isn't JSON, or a body without retcode all throw and so
        // end in callOnFail; only {"retcode":0} counts as success.
        if (new JSONObject(respContent).getInt("retcode") != 0)
        {
            throw new Exception();
        }
        return null;
    }

    @Override
    public void callOnResponse(Callback<Void> callback)
    {
        // Success simply closes the request dialog.
        DialogUtils.closeDialog(dialog, true);
    }

    @Override
    public void callOnFail(Callback<Throwable> callback)
    {
        // listener.helper serves as the context for the toast.
        Toast.makeText(listener.helper, "服务器忙,请稍后再试。", Toast.LENGTH_LONG).show();
        // The button is enabled again and the dialog made closable, so the user can send the
        // request again or close the dialog.
        positiveButton.setEnabled(true);
        DialogUtils.setDialogClosable(dialog, true);
    }
}
