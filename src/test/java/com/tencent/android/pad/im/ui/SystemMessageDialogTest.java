/*
 * Robolectric tests of the system-message dialog activity, covering both the logged-in path and
 * the logged-out path. In the first test, the stub server pushes a message to a logged-in account,
 * and the test waits for the client to start the activity. It then checks the title and text, and
 * that the positive button opens the browser on the message's URL. In the second test, the
 * activity is started while logged out; it waits behind a progress dialog, and a change of the
 * client status to 20 must close it. setUp resets the shared login support, and tearDown logs the
 * IMClient singleton out so no session leaks into the next test.
 */
package com.tencent.android.pad.im.ui;

import static com.tencent.android.pad.im.ui.LoginTestSupport.app;
import static com.tencent.android.pad.im.ui.LoginTestSupport.login;
import static com.tencent.android.pad.im.ui.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.tt.TTBrowserActivity;
import com.tencent.qplus.conn.HttpContext;
import com.xiaozhu.tencent.android.pad.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageDialogTest
{
    @Before
    public void setUp()
    {
        LoginTestSupport.reset();
    }

    @After
    public void tearDown() throws Exception
    {
        IMClient.getInstance().logout(true);
    }

    @Test
    public void polledSystemMessageShowsItsTitleAndTextAndOpensItsDetails() throws Exception
    {
        login("10001", "123456");
        // The message is addressed to uin 10001, the account just logged in, so only this client
        // receives it. It arrives asynchronously, which is why the next steps wait instead of
        // reading at once.
        new HttpContext().call("/system/send", "to", "10001", "title", "系统消息", "content", "服务器今晚维护",
                "url", "http://im.example/notice");
        // A one-slot array lets the lambda store the intent. getNextStartedActivity removes what
        // it returns, so the value from the successful poll must be kept rather than fetched
        // again.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        // The activity is built from the very intent the client started, so it reads the message
        // the server sent.
        SystemMessageDialog activity = Robolectric.buildActivity(SystemMessageDialog.class, started[0]).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("系统消息", shadowOf(dialog).getTitle().toString());
        assertEquals("服务器今晚维护", ((TextView) dialog.findViewById(R.id.text_message_content)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click may post its work to the main looper; idling runs it before the started
        // browser intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(TTBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://im.example/notice", browser.getStringExtra(TTBrowserActivity.EXTRA_URL));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedOutItWaitsAndAFailedLoginClosesIt() throws Exception
    {
        // Started directly with an empty URL and no login, the activity has nothing to fetch and
        // must wait for a login first.
        Intent intent = new Intent(app(), SystemMessageDialog.class)
                .putExtra("systeminfo", new com.tencent.qplus.data.SystemInfo("系统消息", "内容", ""));
        SystemMessageDialog activity = Robolectric.buildActivity(SystemMessageDialog.class, intent).setup().get();
        // While logged out, the latest dialog must be the waiting ProgressDialog, not the message
        // dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        IMClient.getInstance().setImStatus(20);
        assertTrue(activity.isFinishing());
    }
}
