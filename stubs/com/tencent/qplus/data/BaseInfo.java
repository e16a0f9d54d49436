// Stand-in for the protocol library (com.tencent.qplus): the common base of every contact (buddy, stranger,
// group, discussion): its uin and the name to show.
package com.tencent.qplus.data;

public class BaseInfo
{
    protected String uin;

    public BaseInfo()
    {
    }

    public BaseInfo(String uin)
    {
        this.uin = uin;
    }

    public String getUin()
    {
        return uin;
    }

    public void setUin(String uin)
    {
        this.uin = uin;
    }

    public String getShowName()
    {
        return uin;
    }
}
