/*
 * From the login error dialog, restores the login form and then launches the system's wireless
 * settings screen.
 */
package com.tencent.android.pad.im.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "设置网络": opens the system's network settings and brings the login form back.
 */
class OpenNetworkSettingsListener implements DialogInterface.OnClickListener {
    private final RequestLoginActivity activity;

    OpenNetworkSettingsListener(RequestLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The form is restored first, so it is already in place when the user comes back from
        // settings.
        activity.showLoginForm();
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
