/*
 * Shared steps for the UI tests: a fresh session state, waiting on the main looper while server
 * replies arrive on other threads, and logging in through the real login screen. Tests call reset
 * before logging in. login presses the button, waits for the screen to close, and builds the
 * PadImManagerService from the intent it asked for, because Robolectric only records started
 * services and never runs them.
 */
package com.tencent.android.pad.im.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.imservice.PadImManagerService;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;
import com.tencent.qplus.service.ImManagerService;
import com.xiaozhu.tencent.android.pad.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.StubServer;

/** Shared steps of the login tests: a fresh session state, waiting on the server, logging in through the screen. */
final class LoginTestSupport
{
    /**
     * Starts the stub server, quits any service still running, and sets the login state to UNLOGIN
     * and the IM status to 0. The quit must come before serviceRef is cleared, because the
     * reference is the only way to reach that service.
     */
    static void reset()
    {
        StubServer.start();
        // A session an earlier test left running would be kicked off by the next login of its account.
        if (ImManagerService.serviceRef != null && ImManagerService.serviceRef.get() != null)
            ImManagerService.serviceRef.get().quit();
        BaseDesktopApplication.loginState = BaseDesktopApplication.LoginState.UNLOGIN;
        ImManagerService.serviceRef = null;
        IMClient.getInstance().setImStatus(0);
    }

    /** Runs the UI thread until the condition holds (the server's replies come on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // The deadline is 10 seconds. Each pass idles the main looper, tests the condition, then
        // sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is tested after idling, so work already posted always runs once even
            // when the condition holds from the start.
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(20);
        }
    }

    static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    static void fill(RequestLoginActivity login, String uin, String password)
    {
        login.usernameEdit.setText(uin);
        login.passwordEdit.setText(password);
    }

    /** Logs in through a login screen and starts the IM service it asked for. */
    static PadImManagerService login(RequestLoginActivity login) throws InterruptedException
    {
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        Intent started = shadowOf(app()).getNextStartedService();
        // startCommand(0, 1) delivers the recorded intent with flags 0 and start id 1. The service
        // returned is the one now holding the session.
        return Robolectric.buildService(PadImManagerService.class, started).create().startCommand(0, 1).get();
    }

    static PadImManagerService login(String uin, String password) throws InterruptedException
    {
        // Builds a fresh login screen for the account, fills it and logs in through the overload
        // above.
        RequestLoginActivity login = Robolectric.setupActivity(RequestLoginActivity.class);
        fill(login, uin, password);
        return login(login);
    }
}
