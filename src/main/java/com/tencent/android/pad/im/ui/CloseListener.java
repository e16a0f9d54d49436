/*
 * Click listener on a button inside an AlertDialog that closes that dialog through DialogUtils.
 */
package com.tencent.android.pad.im.ui;

import android.app.AlertDialog;
import android.view.View;

import com.tencent.android.pad.paranoid.utils.DialogUtils;

/**
 * A button that closes the dialog (its own click listener replaced the dialog's).
 */
class CloseListener implements View.OnClickListener
{
    private final AlertDialog dialog;

    CloseListener(AlertDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onClick(View v)
    {
        // The second argument is passed through to DialogUtils.closeDialog as it stands.
        DialogUtils.closeDialog(dialog, true);
    }
}
