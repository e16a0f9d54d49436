// Stand-in for the protocol library (com.tencent.qplus): the group message masks. globalMask 0 applies the
// per-group masks, which are kept per account in the shared preferences "group_mask" (1 masked, 0 received).
package com.tencent.qplus.data;

import android.content.Context;

public class GroupMaskData
{
    public int globalMask;

    public int getSingleGroupMaskFromSp(Context context, String selfUin, String groupUin)
    {
        return context.getSharedPreferences("group_mask", Context.MODE_PRIVATE).getInt(selfUin + "_" + groupUin, 0);
    }

    public void commitSigGroupMaskToSp(Context context, String selfUin, String groupUin, int mask)
    {
        context.getSharedPreferences("group_mask", Context.MODE_PRIVATE).edit()
                .putInt(selfUin + "_" + groupUin, mask).commit();
    }
}
