/*
 * Base for screens that follow the IM session. onCreate hides the title unless titleEnabled is
 * set, and starts a login through IMClient when the screen needs one and the app is not logged in.
 * onStart adds a listener that forwards status changes to onLoginProgress, and calls
 * onImServiceReady when the service already exists. onDestroy removes the listener. Subclasses set
 * the flags and override the empty hooks.
 */
package com.tencent.android.pad.imservice;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;
import com.tencent.android.pad.paranoid.ui.StatReporter;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.event.ImEventListener;
import com.tencent.qplus.log.Log;

/**
 * An activity that follows the IM session. imEnabled: it hears the session's progress
 * (onLoginProgress) and when the service is there (onImServiceReady); titleEnabled, read in
 * onCreate: it keeps the window title; searchEnabled: the search key works.
 */
public class ImActivity extends Activity
{
    private static final String TAG = "ImActivity";

    protected boolean imEnabled = true;

    protected boolean titleEnabled = false;

    protected boolean searchEnabled = true;

    private final ImEventListener imListener = new ImEventListener()
    {
        @Override
        public void onImStatusChanged(int event, int status)
        {
            onLoginProgress(event, status);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature must come before content is set, and titleEnabled is read here, so
        // a subclass sets it in a field initializer, not after super.onCreate.
        if (!titleEnabled)
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        // A login failure is only logged, and the screen still opens.
        if (isLoginRequired() && BaseDesktopApplication.loginState != BaseDesktopApplication.LoginState.LOGIN)
        {
            try
            {
                IMClient.getInstance().login();
            }
            catch (ImException e)
            {
                Log.error(TAG, e);
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (imEnabled)
        {
            IMClient.getInstance().addEventListener(imListener);
            // This runs on every start while the service exists, so onImServiceReady can run more
            // than once.
            if (ImManager.getImService() != null)
            {
                onImServiceReady();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        IMClient.getInstance().removeEventListener(imListener);
        super.onDestroy();
    }

    @Override
    public boolean onSearchRequested()
    {
        // With search off, false is returned without calling super, so no search opens.
        return searchEnabled && super.onSearchRequested();
    }

    /** Whether the screen needs a session: without one, the login screen opens. */
    public boolean isLoginRequired()
    {
        return true;
    }

    /** The IM service runs. */
    protected void onImServiceReady()
    {
    }

    /** The session's status changed: below 100 not online, 100 and above logged in. */
    public void onLoginProgress(int event, int status)
    {
    }

    /** Usage report of a user action. */
    public void reportAction(short action)
    {
        new StatReporter(this).report(action);
    }
}
