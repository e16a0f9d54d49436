// Stand-in for the protocol library (com.tencent.qplus): told of IM session events. eventType 0 is a status
// change and arg the new status (100 online, 101 away, 102 hidden; >= 30 logged in; 0 logged out).
package com.tencent.qplus.event;

public interface ImEventListener
{
    void onImStatusChanged(int eventType, int arg);
}
