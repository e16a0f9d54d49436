/*
 * Click listener on a buddy-add message that opens the chat window with the message's sender.
 */
package com.tencent.android.pad.im.ui;

import android.content.Intent;
import android.view.View;

import com.tencent.qplus.service.BuddyAddMessage;

/**
 * Opens the chat with the sender of the message.
 */
class ChatListener implements View.OnClickListener
{
    private final BuddyAddMessage message;

    ChatListener(BuddyAddMessage message)
    {
        this.message = message;
    }

    public void onClick(View v)
    {
        // Uses the clicked view's context, so the listener needs no activity reference of its own.
        Intent intent = new Intent(v.getContext(), ChatFrameActivity.class);
        // ChatFrameActivity opens the friend chat named by this uin.
        intent.putExtra(ChatFrameActivity.EXTRA_FRIEND_UIN, message.getFromUin());
        v.getContext().startActivity(intent);
    }
}
