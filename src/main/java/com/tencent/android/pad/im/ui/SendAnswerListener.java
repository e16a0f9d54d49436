/*
 * Locks the question dialog, then sends the typed answer to BuddyService with an activity
 * callback. That callback holds the same dialog and layout, so it can update or release the dialog
 * when the reply arrives.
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
 * "发送请求" on the question dialog: sends the answer. The dialog stays open and the button
 * disabled until the reply comes.
 */
class SendAnswerListener implements DialogInterface.OnClickListener
{
    final AddFriendActivity activity;

    private final EditText answerEdit;

    private final StrangerInfo strangerInfo;

    private final View layout;

    SendAnswerListener(AddFriendActivity activity, EditText answerEdit, StrangerInfo strangerInfo, View layout)
    {
        this.activity = activity;
        this.answerEdit = answerEdit;
        this.strangerInfo = strangerInfo;
        this.layout = layout;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        DialogUtils.setDialogClosable(dialog, false);
        // The cast holds only for dialogs built as AlertDialog; any other DialogInterface throws
        // ClassCastException here.
        AlertDialog alertDialog = (AlertDialog) dialog;
        // Disabling the button before the request starts keeps a second tap from sending the
        // answer twice.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        BuddyService.sendAnswer(strangerInfo, answerEdit.getText().toString(),
                activity.new AnswerCallback(strangerInfo, alertDialog, layout));
    }
}
