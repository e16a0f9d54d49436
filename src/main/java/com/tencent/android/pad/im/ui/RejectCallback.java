/*
 * Reuses AcceptCallback's handling for a reject; only the dialog's type is adapted.
 */
package com.tencent.android.pad.im.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * Reject: as accept, on success the request dialog closes; on failure it can be sent again or closed.
 */
class RejectCallback extends AcceptCallback
{
    RejectCallback(BuddyAddDialogClickListener listener, Button positiveButton, DialogInterface dialog)
    {
        // The dialog is cast to Dialog, so the caller must pass one.
        super(listener, positiveButton, (Dialog) dialog);
    }
}
