/*
 * Meant to be posted as a Runnable; when run, it calls the activity's account selector directly.
 */
package com.tencent.android.pad.im.ui;

/**
 * Opens the account drop-down once the soft keyboard had time to go.
 */
class ShowAccountPopupTask implements Runnable {
    private final RequestLoginActivity activity;

    ShowAccountPopupTask(RequestLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showAccountSelector();
    }
}
