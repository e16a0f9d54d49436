/*
 * Holds one account's login preferences in memory and persists them in a private SharedPreferences
 * file. Each value is stored under a key made of the uin plus a fixed suffix. load sets the uin
 * those keys are built from, so it should run before save. skin and textSize have no setters, so
 * save writes back whatever load read.
 */
package com.tencent.android.pad.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login settings of one account (password MD5, remember password, auto login, status, skin,
 * text size), kept in the shared preferences "login_settings" under the account's uin.
 */
public class LoginSettings {
    private static final String PREFS = "login_settings";

    private String uin = "";
    private String passwordMd5;
    private boolean rememberPassword;
    private boolean autoLogin;
    /**
     * Starts at 100, the same default load uses when nothing is stored.
     */
    private int status = 100;
    private int skin;
    private int textSize;

    /**
     * Takes the settings of the uin; an unknown uin gets the defaults.
     */
    public void load(Context context, String uin) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.uin = uin;
        // Keys carry the uin as a prefix, so several accounts share one file without clashing. For
        // example, uin 10001 reads "10001.password". A missing password reads as null.
        passwordMd5 = prefs.getString(uin + ".password", null);
        rememberPassword = prefs.getBoolean(uin + ".remember", false);
        autoLogin = prefs.getBoolean(uin + ".auto", false);
        status = prefs.getInt(uin + ".status", 100);
        skin = prefs.getInt(uin + ".skin", 0);
        // Text size is stored under the ".font" suffix, and save must use the same key.
        textSize = prefs.getInt(uin + ".font", 0);
    }

    public void save(Context context) {
        // commit writes synchronously and its boolean result is ignored here. The suffixes must
        // match the ones load reads.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(uin + ".password", passwordMd5)
                .putBoolean(uin + ".remember", rememberPassword)
                .putBoolean(uin + ".auto", autoLogin)
                .putInt(uin + ".status", status)
                .putInt(uin + ".skin", skin)
                .putInt(uin + ".font", textSize)
                .commit();
    }

    public String getUin() {
        return uin;
    }

    public String getPasswordMd5() {
        return passwordMd5;
    }

    public void setPasswordMd5(String passwordMd5) {
        this.passwordMd5 = passwordMd5;
    }

    public boolean isRememberPassword() {
        return rememberPassword;
    }

    public void setRememberPassword(boolean rememberPassword) {
        this.rememberPassword = rememberPassword;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSkin() {
        return skin;
    }

    public int getTextSize() {
        return textSize;
    }
}
