// Stand-in for the protocol library (com.tencent.qplus): a message of a session.
package com.tencent.qplus.data;

public class Message
{
    public long msgId;
    /** The kind of message, as the server names it. */
    public int type;
    public String fromUin;
    public String toUin;
    /** True for a message this account sent. */
    public boolean self;
    public long time;
    public MessageContent[] contents = new MessageContent[0];

    public Message(long msgId, int type, String fromUin, String toUin, boolean self, long time)
    {
        this.msgId = msgId;
        this.type = type;
        this.fromUin = fromUin;
        this.toUin = toUin;
        this.self = self;
        this.time = time;
    }

}
