// Stand-in for the protocol library (com.tencent.qplus): maps between the server's status names and the IM
// status codes (100 online, 101 away, 102 hidden, 0 offline).
package com.tencent.qplus.conn;

public class ConnStatusMapper
{
    public static int toImStatus(String status)
    {
        if ("online".equals(status))
            return 100;
        if ("away".equals(status))
            return 101;
        if ("hidden".equals(status))
            return 102;
        return 0;
    }

    public static String toConnStatus(int imStatus)
    {
        switch (imStatus)
        {
        case 101:
            return "away";
        case 102:
            return "hidden";
        default:
            return "online";
        }
    }
}
