// Stand-in for the protocol library (com.tencent.qplus): one chat session (buddy, group, discussion or
// stranger): its messages and unread count. type 4 is a temporary session started from a group, 5 from a
// discussion; guinFromStranger is then that group's or discussion's uin.
package com.tencent.qplus.data;

import java.util.LinkedList;

public class MessageSession
{
    public String uin;
    public BaseInfo target;
    public int unRead;
    public int type;
    private String guinFromStranger;
    private final LinkedList<Message> messages = new LinkedList<Message>();

    public MessageSession(String uin, BaseInfo target, int type, String guinFromStranger)
    {
        this.uin = uin;
        this.target = target;
        this.type = type;
        this.guinFromStranger = guinFromStranger;
    }

    public int getType()
    {
        return type;
    }

    public BaseInfo getTarget()
    {
        return target;
    }

    public String getGuinFromStranger()
    {
        return guinFromStranger;
    }

    public LinkedList<Message> getMessages()
    {
        return messages;
    }

    public int getUnReadCount()
    {
        return unRead;
    }
}
