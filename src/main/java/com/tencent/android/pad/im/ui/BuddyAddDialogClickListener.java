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

/**
 * Handles a dialog button for a buddy-add request. The checked radio button picks accept-and-add,
 * accept or reject.
 */
class BuddyAddDialogClickListener implements android.content.DialogInterface.OnClickListener
{

    BuddyAddDialogClickListener(BuddyAddDialogHelper buddyadddialoghelper, View view1, BuddyAddMessage buddyaddmessage)
    {
        helper = buddyadddialoghelper;
        view = view1;
        message = buddyaddmessage;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        RadioGroup radiogroup = (RadioGroup)view.findViewById(R.id.actionTab);
        AlertDialog alertdialog = (AlertDialog)dialoginterface;
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. Both are handed to
        // the callbacks.
        Button button = alertdialog.getButton(-1);
        Button button1 = alertdialog.getButton(-2);
        switch (radiogroup.getCheckedRadioButtonId())
        {
        case R.id.Group_accept_add:
            BuddyService.acceptAndAdd(message.getFromUin(), "", new AcceptAddCallback(this, message, alertdialog, button, button1));
            break;
        case R.id.Group_accept:
            BuddyService.accept(message.getFromUin(), new AcceptCallback(this, button, message, alertdialog));
            break;
        case R.id.Group_reject:
            BuddyService.reject(message.getFromUin(), "", new RejectCallback(this, button, dialoginterface));
            break;
        default:
            break;
        }
        // The positive button is disabled so it can't be pressed again while the request runs.
        button.setEnabled(false);
        // keep the dialog open until the request finishes
        DialogUtils.setDialogClosable(dialoginterface, false);
    }

    final BuddyAddDialogHelper helper;
    private final View view;
    private final BuddyAddMessage message;
}
