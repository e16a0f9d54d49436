// Stand-in for the protocol library (com.tencent.qplus): a message in a group; sendUin is the member who sent it.
package com.tencent.qplus.data;

public class GroupMessage extends Message
{
    public String groupCode;
    public String sendUin;

    public GroupMessage(long msgId, int type, String fromUin, String groupUin, boolean self, long time,
            String groupCode, String sendUin)
    {
        super(msgId, type, fromUin, groupUin, self, time);
        this.groupCode = groupCode;
        this.sendUin = sendUin;
    }
}
