/*
 * Click listener that keeps a dialog helper and a buddy-add message from construction; the
 * message's buddy info is fetched only when the click arrives.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;

import com.tencent.qplus.service.BuddyAddMessage;

/**
 * Shows the requester's profile through the helper's static openDetailActivity when clicked.
 */
class BuddyAddButtonClickListener implements View.OnClickListener
{

    BuddyAddButtonClickListener(BuddyAddDialogHelper helper, BuddyAddMessage message)
    {
        this.helper = helper;
        this.message = message;
    }

    public void onClick(View view)
    {
        // The helper is passed in explicitly because openDetailActivity is static and needs the
        // instance to work with.
        BuddyAddDialogHelper.openDetailActivity(helper, message.getBuddyInfo());
    }

    final BuddyAddDialogHelper helper;
    private final BuddyAddMessage message;
}
