// Stand-in for the protocol library (com.tencent.qplus): a message in a discussion; resultCode 3 tells that
// the discussion was deleted.
package com.tencent.qplus.data;

public class DiscussMessage extends Message
{
    public String sendUin;
    public int resultCode;

    public DiscussMessage(long msgId, int type, String fromUin, String discussUin, boolean self, long time,
            String sendUin)
    {
        super(msgId, type, fromUin, discussUin, self, time);
        this.sendUin = sendUin;
    }
}
