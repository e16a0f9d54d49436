/*
 * Locks the request dialog, then sends the typed verify text to BuddyService with an activity
 * callback. That callback holds the same dialog and view, so it can update or release the dialog
 * when the server answers.
 */
package com.tencent.android.pad.im.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.tencent.android.pad.imservice.BuddyService;
import com.tencent.android.pad.paranoid.utils.DialogUtils;
import com.tencent.qplus.data.StrangerInfo;

/**
 * "发送请求": sends the verify message. The dialog stays open and the button disabled until the
 * reply comes.
 */
class SendVerifyListener implements DialogInterface.OnClickListener
{
    final AddFriendActivity activity;

    private final EditText editText;

    private final StrangerInfo strangerInfo;

    private final View view;

    SendVerifyListener(AddFriendActivity activity, EditText editText, StrangerInfo strangerInfo, View view)
    {
        this.activity = activity;
        this.editText = editText;
        this.strangerInfo = strangerInfo;
        this.view = view;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        DialogUtils.setDialogClosable(dialog, false);
        // The cast holds only for dialogs built as AlertDialog; any other DialogInterface throws
        // ClassCastException here.
        AlertDialog alertDialog = (AlertDialog) dialog;
        // Disabling the button before the request starts keeps a second tap from sending the
        // request twice.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        BuddyService.sendVerifyRequest(strangerInfo, editText.getText().toString(),
                activity.new VerifyRequestCallback(strangerInfo, alertDialog, view));
    }
}
