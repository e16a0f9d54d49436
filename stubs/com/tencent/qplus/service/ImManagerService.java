// Stand-in for the protocol library (com.tencent.qplus): the base of the IM service. The login screen leaves the
// login's results in the statics, the service takes them over when it starts; serviceRef is the running
// service (null when none runs).
package com.tencent.qplus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.qplus.conn.LoginUser;
import com.tencent.qplus.data.UserInfo;

import java.lang.ref.WeakReference;

public abstract class ImManagerService extends Service
{
    public static WeakReference<ImManagerService> serviceRef;

    public static UserInfo userInfo;
    public static BaseQQInfoExt baseQQInfo;
    public static BuddyListExt buddyList;
    public static GroupListExt groupList;
    public static DiscussListExt discussList;
    public static boolean hasDiscussList;
    /** The connection (uin, session key, status) of the last successful login. */
    public static LoginUser loginUser;

    /** 100 online, 101 away, 102 hidden; 0 logged out. */
    protected int imStatus;

    @Override
    public void onCreate()
    {
        super.onCreate();
        serviceRef = new WeakReference<ImManagerService>(this);
    }

    @Override
    public void onDestroy()
    {
        if (serviceRef != null && serviceRef.get() == this)
            serviceRef = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public int getImStatus()
    {
        return imStatus;
    }

    /** Ends the IM session and stops the service. */
    public abstract void quit();
}
