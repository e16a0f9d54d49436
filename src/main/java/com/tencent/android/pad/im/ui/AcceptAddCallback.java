/*
 * Callback for accept-and-add on the request dialog. It inherits AcceptCallback's retcode check
 * and its failure handling, which re-enables the button and lets the dialog be closed. On success,
 * instead of closing the dialog, it files the stranger as a friend in ContactManager and rebuilds
 * the same dialog as the success dialog.
 */
package com.tencent.android.pad.im.ui;

import android.app.AlertDialog;
import android.widget.Button;

import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.qplus.async.Callback;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.log.Log;
import com.tencent.qplus.service.BuddyAddMessage;

/**
 * Accept and add back: on success the request dialog turns into the success dialog ("完成",
 * "发起会话"); on failure, as accept, it can be sent again or closed.
 */
class AcceptAddCallback extends AcceptCallback
{
    private final BuddyAddMessage message;

    /**
     * Kept so that the success dialog can relabel both of the dialog's buttons.
     */
    private final Button negativeButton;

    AcceptAddCallback(BuddyAddDialogClickListener listener, BuddyAddMessage message, AlertDialog dialog,
            Button positiveButton, Button negativeButton)
    {
        super(listener, positiveButton, dialog);
        this.message = message;
        this.negativeButton = negativeButton;
    }

    @Override
    public void callOnResponse(Callback<Void> callback)
    {
        // The same button carries on as a button of the success dialog, so it has to be usable
        // again.
        positiveButton.setEnabled(true);
        try
        {
            ImManager.getContactManager().addFriend(message.getStrangerInfo());
        }
        catch (ImException e)
        {
            // A local failure, such as there being no buddy group, is only logged; the server has
            // already accepted, so the success dialog still shows.
            Log.error("AcceptAddCallback", e);
        }
        BuddyAddDialogHelper.setupSuccessDialog(message, (AlertDialog) dialog, positiveButton, negativeButton);
    }
}
