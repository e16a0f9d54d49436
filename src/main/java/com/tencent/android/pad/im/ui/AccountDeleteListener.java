/*
 * Delete handler for one row of the account drop-down. It removes the row's account from the
 * AccountStore, reloads the activity's names from the store and refreshes the adapter. When no
 * account is left, it closes the drop-down.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;

/**
 * The delete mark of a row of the account drop-down: removes that account from the list; the
 * drop-down closes when no account is left.
 */
class AccountDeleteListener implements View.OnClickListener {
    private final RequestLoginActivity.AccountAdapter adapter;
    private final int position;

    AccountDeleteListener(RequestLoginActivity.AccountAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        RequestLoginActivity activity = adapter.getActivity();
        // position indexes accountNames as they were when the row was bound.
        activity.accountStore.removeAccount(activity.accountNames[position]);
        // Reloading from the store keeps the array equal to what was saved; it becomes null once
        // the last account is gone.
        activity.accountNames = activity.accountStore.getAccounts();
        adapter.notifyDataSetChanged();
        if (activity.accountNames == null) {
            activity.hideAccountSelector();
        }
    }
}
