/*
 * Row handler of the account drop-down: it selects the account at the row's position and then
 * closes the drop-down.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;

/**
 * A row of the account drop-down: takes that account and closes the drop-down.
 */
class AccountSelectListener implements View.OnClickListener {
    private final RequestLoginActivity.AccountAdapter adapter;
    private final int position;

    AccountSelectListener(RequestLoginActivity.AccountAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        RequestLoginActivity activity = adapter.getActivity();
        // The selection happens first, so the account is already taken when the drop-down closes.
        activity.selectAccount(position);
        activity.hideAccountSelector();
    }
}
