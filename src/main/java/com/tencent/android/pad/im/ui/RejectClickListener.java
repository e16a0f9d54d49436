/*
 * Sends a reject for the message's sender and keeps AcceptClickListener's button handling.
 */
package com.tencent.android.pad.im.ui;

import com.tencent.android.pad.imservice.BuddyService;
import com.tencent.qplus.service.BuddyAddMessage;

/**
 * Rejects the friend request of the message; the button stays disabled once it is done.
 */
class RejectClickListener extends AcceptClickListener
{
    RejectClickListener(BuddyAddMessage message)
    {
        super(message);
    }

    @Override
    void send()
    {
        // Only send is overridden; the reject goes to the sender's uin, with this listener as the
        // callback.
        BuddyService.reject(message.getFromUin(), "", this);
    }
}
