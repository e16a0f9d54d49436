/*
 * Button listener for the login error dialog that closes the dialog and shows
 * RequestLoginActivity's login form again.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;

/**
 * "取消" in the login error dialog: back to the login form.
 */
class CancelLoginListener implements DialogInterface.OnClickListener {
    private final RequestLoginActivity activity;

    CancelLoginListener(RequestLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Dismissing first keeps the error dialog from staying over the form.
        activity.showLoginForm();
    }
}
