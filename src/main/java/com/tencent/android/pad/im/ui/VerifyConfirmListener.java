/*
 * Hands the dialog and the friend uin fixed at construction to the helper's static openChatFrame,
 * which opens the chat for that uin.
 */
package com.tencent.android.pad.im.ui;

import android.app.AlertDialog;
import android.view.View;

/**
 * "发起会话" on the added-you dialog of a friend: opens the chat and closes the dialog.
 */
class VerifyConfirmListener implements View.OnClickListener
{
    final BuddyAddDialogHelper helper;

    private final AlertDialog dialog;

    private final String fuin;

    VerifyConfirmListener(BuddyAddDialogHelper helper, AlertDialog dialog, String fuin)
    {
        this.helper = helper;
        this.dialog = dialog;
        this.fuin = fuin;
    }

    public void onClick(View v)
    {
        BuddyAddDialogHelper.openChatFrame(dialog, fuin);
    }
}
