// Stand-in for the protocol library (com.tencent.qplus): an entry of the recent-contact list.
package com.tencent.qplus.data;

public class Contact
{
    public String uin;
    /** 0 buddy, 1 group, 2 discussion. */
    public int type;

    public Contact(String uin, int type)
    {
        this.uin = uin;
        this.type = type;
    }
}
