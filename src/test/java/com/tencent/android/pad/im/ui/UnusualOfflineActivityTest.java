/*
 * Robolectric tests of the notice the service opens when the session ends unexpectedly.
 * offlineNotice waits for the service to start UnusualOfflineActivity. It checks the offline type
 * in the intent and that the client is already logged out, then builds the activity from that
 * intent. One test forces a kick-off by logging the same account in a second time; its positive
 * button must open the login screen and finish the notice. The other stops the stub server to
 * cause a lost connection; its negative button must dismiss the dialog and finish the notice.
 */
package com.tencent.android.pad.im.ui;

import static com.tencent.android.pad.im.ui.LoginTestSupport.app;
import static com.tencent.android.pad.im.ui.LoginTestSupport.login;
import static com.tencent.android.pad.im.ui.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;
import com.tencent.android.pad.paranoid.utils.PasswordEncoder;
import com.tencent.qplus.conn.HttpContext;
import com.xiaozhu.tencent.android.pad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UnusualOfflineActivityTest
{
    @Before
    public void setUp()
    {
        LoginTestSupport.reset();
    }

    /** Waits for the service to open the offline notice and shows it. */
    private static UnusualOfflineActivity offlineNotice(int type) throws InterruptedException
    {
        final Intent[] started = new Intent[1];
        // Starting the notice happens off the test thread, so the intent is polled and kept,
        // because getNextStartedActivity consumes it.
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(UnusualOfflineActivity.class.getName(), started[0].getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of matching a type by
        // accident.
        assertEquals(type, started[0].getIntExtra(UnusualOfflineActivity.EXTRA_OFFLINE_TYPE, -1));
        // The logout must already be complete when the notice opens: the application state is
        // UNLOGIN and the client status is 0.
        assertEquals(BaseDesktopApplication.LoginState.UNLOGIN, BaseDesktopApplication.loginState);
        assertEquals(0, IMClient.getInstance().getImStatus());
        return Robolectric.buildActivity(UnusualOfflineActivity.class, started[0]).setup().get();
    }

    @Test
    public void secondLoginOfTheAccountKicksTheFirstOffAndRestartOpensTheLoginScreen() throws Exception
    {
        login("10003", "654321");
        // A second login of uin 10003 with the same hashed password goes straight to the stub
        // server. The first session, the one held by this client, is the one expected to be
        // kicked.
        new HttpContext().call("/login", "uin", "10003", "password", PasswordEncoder.md5("654321"), "status", "online");
        UnusualOfflineActivity notice = offlineNotice(UnusualOfflineActivity.OFFLINE_TYPE_KICK_OFF);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.kick_off_text), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work may be posted to the main looper, so it is run before the next started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RequestLoginActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(notice.isFinishing());
    }

    @Test
    public void stoppedServerBringsTheLostConnectionNotice() throws Exception
    {
        login("10001", "123456");
        // Stopping the server makes the client's next request fail, which must surface as the
        // lost-connection type.
        StubServer.stop();
        try
        {
            UnusualOfflineActivity notice = offlineNotice(UnusualOfflineActivity.OFFLINE_TYPE_LOST_CONN);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app().getString(R.string.lost_conn_text), shadowOf(dialog).getTitle().toString());
            assertTrue(dialog.isShowing());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertTrue(notice.isFinishing());
        }
        finally
        {
            // The server is restarted in finally so that later tests still have a server, even
            // when an assertion here fails.
            StubServer.start();
        }
    }
}
