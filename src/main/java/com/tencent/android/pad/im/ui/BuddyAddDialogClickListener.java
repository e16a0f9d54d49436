/*
 * Handles a button press on the buddy-add request dialog. It reads which option is checked in the
 * dialog's actionTab radio group and sends the matching BuddyService request (accept and add,
 * accept, or reject) for the sender's uin, with a callback object. Whatever the choice, it then
 * disables the positive button and stops the dialog from closing, so the callbacks decide what
 * happens once the request ends.
 */
package com.tencent.android.pad.im.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.tencent.android.pad.imservice.BuddyService;
import com.tencent.android.pad.paranoid.utils.DialogUtils;
import com.tencent.qplus.service.BuddyAddMessage;
import com.xiaozhu.tencent.android.pad.R;

class BuddyAddDialogClickListener implements DialogInterface.OnClickListener
{

    BuddyAddDialogClickListener(BuddyAddDialogHelper helper, View view, BuddyAddMessage message)
    {
        this.helper = helper;
        this.view = view;
        this.message = message;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // The view given at construction must hold the actionTab group, and the dialog must be an
        // AlertDialog, or these casts and lookups fail.
        RadioGroup radiogroup = (RadioGroup)view.findViewById(R.id.actionTab);
        AlertDialog alertDialog = (AlertDialog)dialog;
        // Both buttons are handed to the callbacks.
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        switch (radiogroup.getCheckedRadioButtonId())
        {
        case R.id.Group_accept_add:
            BuddyService.acceptAndAdd(message.getFromUin(), "", new AcceptAddCallback(this, message, alertDialog, positiveButton, negativeButton));
            break;
        case R.id.Group_accept:
            BuddyService.accept(message.getFromUin(), new AcceptCallback(this, positiveButton, message, alertDialog));
            break;
        case R.id.Group_reject:
            BuddyService.reject(message.getFromUin(), "", new RejectCallback(this, positiveButton, dialog));
            break;
        // With no option checked (id -1) or an unknown id, no request is sent, but the positive
        // button is still disabled and the dialog kept open below.
        default:
            break;
        }
        positiveButton.setEnabled(false);
        // keep the dialog open until the request finishes
        DialogUtils.setDialogClosable(dialog, false);
    }

    final BuddyAddDialogHelper helper;
    private final View view;
    private final BuddyAddMessage message;
}
