/*
 * Stores the accounts that have logged in as one comma-joined string under "list" and the last one
 * used under "last". Every method reads the preferences afresh, and each change is written with
 * commit. An empty list string is what getAccounts reports as null.
 */
package com.tencent.android.pad.im.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;

/**
 * The accounts that have logged in on this device and the last one used, kept in the shared
 * preferences "accounts". It needs no context of its own: it uses the application's.
 */
class AccountStore {
    private static final String LIST = "list";
    private static final String LAST = "last";

    private SharedPreferences prefs() {
        // Nothing is cached, so the preferences are looked up on every call and always reflect the
        // latest commit.
        return BaseDesktopApplication.instance.getSharedPreferences("accounts", Context.MODE_PRIVATE);
    }

    /**
     * The accounts in the order they first logged in; null when there are none.
     */
    String[] getAccounts() {
        String list = prefs().getString(LIST, "");
        // For example, "111,222" gives ["111","222"], and "" gives null rather than an empty
        // array.
        return list.length() == 0 ? null : list.split(",");
    }

    /**
     * The last account used; "" when none.
     */
    String getLastAccount() {
        return prefs().getString(LAST, "");
    }

    void addAccount(String uin) {
        String[] accounts = getAccounts();
        if (accounts != null) {
            for (String a : accounts) {
                // A uin that is already listed is left where it is, which keeps the accounts in
                // the order of their first login.
                if (a.equals(uin)) {
                    return;
                }
            }
        }
        String list = prefs().getString(LIST, "");
        // For example, adding 111 to "" gives "111", and adding 222 to that gives "111,222".
        prefs().edit().putString(LIST, list.length() == 0 ? uin : list + "," + uin).commit();
    }

    /**
     * Removes the account; when it was the last one used, there is no last one any more.
     */
    void removeAccount(String uin) {
        String[] accounts = getAccounts();
        StringBuilder list = new StringBuilder();
        if (accounts != null) {
            for (String a : accounts) {
                if (!a.equals(uin)) {
                    // A comma goes only between kept entries, so removing 222 from "111,222,333"
                    // gives "111,333".
                    list.append(list.length() == 0 ? "" : ",").append(a);
                }
            }
        }
        SharedPreferences.Editor editor = prefs().edit().putString(LIST, list.toString());
        // The comparison reads the last account before the commit, so it sees the value from
        // before this removal.
        if (uin.equals(getLastAccount())) {
            editor.putString(LAST, "");
        }
        editor.commit();
    }

    void setLastAccount(String uin) {
        prefs().edit().putString(LAST, uin).commit();
    }
}
