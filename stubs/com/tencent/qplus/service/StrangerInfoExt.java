// Stand-in for the protocol library (com.tencent.qplus): a stranger's info that a profile fetch fills in.
package com.tencent.qplus.service;

import com.tencent.qplus.data.StrangerInfo;

public class StrangerInfoExt extends StrangerInfo
{
    public StrangerInfoExt()
    {
    }

    /** Takes the fields of the given info; null changes nothing. */
    public void update(StrangerInfo info)
    {
        if (info != null)
            copyFrom(info);
    }
}
