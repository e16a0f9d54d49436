/*
 * Tests answering an incoming friend request. setUp logs in as 10001 and has 10009 log in through
 * a second HttpContext and send a verify request. It then waits for the poll to start
 * BuddyAddDialogHelper and takes its dialog. Each test checks one radio option, presses the
 * positive button and inspects the server's friend lists. tearDown logs out so the next setUp
 * starts clean.
 */
package com.tencent.android.pad.im.ui;

import static com.tencent.android.pad.im.ui.LoginTestSupport.app;
import static com.tencent.android.pad.im.ui.LoginTestSupport.login;
import static com.tencent.android.pad.im.ui.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.paranoid.utils.PasswordEncoder;
import com.tencent.qplus.conn.HttpContext;
import com.xiaozhu.tencent.android.pad.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.FriendCalls;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BuddyAddDialogHelperTest
{
    private BuddyAddDialogHelper helper;

    private AlertDialog dialog;

    @Before
    public void setUp() throws Exception
    {
        StubServer.stop();
        LoginTestSupport.reset();
        login("10001", "123456");
        // 小李 (10009), signed in elsewhere, asks 10001 to be his friend; the poll opens the request.
        String session = new HttpContext().call("/login", "uin", "10009", "password", PasswordEncoder.md5("111111"),
                "status", "online").getString("session");
        new HttpContext("10009", session).call("/buddy/verify", "tuin", "10001", "msg", "我是小李");
        final Intent[] started = new Intent[1];
        // The array lets the lambda hand back the started intent, and the wait covers the delay
        // until the poll delivers the request.
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        helper = Robolectric.buildActivity(BuddyAddDialogHelper.class, started[0]).setup().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the requester as nickname(uin) and the message after its "验证信息：" label.
        assertEquals("小李(10009)", ((TextView) dialog.findViewById(R.id.buddy_name)).getText().toString());
        assertEquals("验证信息：我是小李", ((TextView) dialog.findViewById(R.id.extra_info)).getText().toString());
    }

    @After
    public void tearDown() throws Exception
    {
        IMClient.getInstance().logout(true);
    }

    /**
     * The option is checked first because the positive click acts on whichever option is checked
     * in actionTab.
     */
    private void answer(int choice) throws InterruptedException
    {
        ((RadioGroup) dialog.findViewById(R.id.actionTab)).check(choice);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void acceptAndAddBackMakesEachTheOthersFriendAndTheChatCanStart() throws Exception
    {
        answer(R.id.Group_accept_add);
        // Accept-and-add confirms in extra_info, and both sides are then expected on each other's
        // lists.
        waitFor(() -> "您成功添加小李为好友".equals(((TextView) dialog.findViewById(R.id.extra_info)).getText().toString()));
        assertTrue(FriendCalls.isBuddy("10001", "10009") && FriendCalls.isBuddy("10009", "10001"));
        assertNotNull(ImManager.getContactManager().getBuddyList().findBuddyInfo("10009"));
        // The negative button at this point is expected to open a chat with 10009, close the
        // dialog, and let the helper finish.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChatFrameActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10009", chat.getStringExtra(ChatFrameActivity.EXTRA_FRIEND_UIN));
        assertFalse(dialog.isShowing());
        waitFor(helper::isFinishing);
    }

    @Test
    public void acceptPutsMeInTheRequestersList() throws Exception
    {
        answer(R.id.Group_accept);
        waitFor(helper::isFinishing);
        assertTrue(FriendCalls.isBuddy("10009", "10001"));
        // A plain accept is one-way: 10001 joins 10009's list but not the reverse.
        assertFalse(FriendCalls.isBuddy("10001", "10009"));
    }

    @Test
    public void rejectDropsTheRequest() throws Exception
    {
        answer(R.id.Group_reject);
        waitFor(helper::isFinishing);
        assertFalse(FriendCalls.isBuddy("10009", "10001"));
        // Reject is expected to make no friendship and to leave 10001's pending requests on the
        // server empty.
        assertEquals(0, StubServer.person("10001").getJSONArray("requests").length());
    }
}
