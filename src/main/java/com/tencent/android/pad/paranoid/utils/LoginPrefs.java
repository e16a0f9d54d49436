/*
 * Lazily created singleton that writes per-account flags into a private preferences file, reached
 * through the application's static instance.
 */
package com.tencent.android.pad.paranoid.utils;

import android.content.Context;

import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;

/**
 * Per-account login preferences, kept in the shared preferences "login_prefs".
 */
public class LoginPrefs {
    private static LoginPrefs instance;

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized LoginPrefs getInstance() {
        if (instance == null) {
            instance = new LoginPrefs();
        }
        return instance;
    }

    /**
     * Whether the account's data is kept on this device.
     */
    public void setSaveAccount(String uin, boolean save) {
        // The key joins the account and a suffix, so account 12345 is stored under "12345.save";
        // commit writes synchronously.
        BaseDesktopApplication.instance.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean(uin + ".save", save).commit();
    }
}
