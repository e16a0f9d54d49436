// Stand-in for the protocol library (com.tencent.qplus): a message between two accounts (buddy or stranger).
package com.tencent.qplus.data;

public class ChatMessage extends Message
{
    public ChatMessage(long msgId, int type, String fromUin, String toUin, boolean self, long time)
    {
        super(msgId, type, fromUin, toUin, self, time);
    }
}
