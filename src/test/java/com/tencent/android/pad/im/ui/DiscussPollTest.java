/*
 * Checks that changes another account makes to a discussion reach the logged-in account 10002 only
 * through its poll. A second HttpContext logs in as 10001 straight against the stub server. It
 * creates a discussion that includes 10002, renames it and quits it. The test waits on the contact
 * manager's discussion list for each change. Reset and login happen inside the test, and tearDown
 * logs out and stops the server.
 */
package com.tencent.android.pad.im.ui;

import static com.tencent.android.pad.im.ui.LoginTestSupport.login;
import static com.tencent.android.pad.im.ui.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.qplus.conn.HttpContext;
import com.tencent.qplus.data.DiscussInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** What another member does to a discussion reaches this account through its poll. */
@RunWith(RobolectricTestRunner.class)
public class DiscussPollTest
{
    @After
    public void tearDown() throws Exception
    {
        IMClient.getInstance().logout(true);
        StubServer.stop();
    }

    @Test
    public void anotherMembersCreateRenameAndQuitArrive() throws Exception
    {
        LoginTestSupport.reset();
        login("10002", "abc123");
        // 10001 on another device.
        String session = new HttpContext().call("/login", "uin", "10001", "password",
                "e10adc3949ba59abbe56e057f20f883e").getString("session");
        HttpContext other = new HttpContext("10001", session);
        final String did = other.call("/discuss_create", "members", "10002,10003").getString("uin");
        // waitFor keeps idling the main looper, and the discussion only appears once a poll has
        // delivered its creation.
        waitFor(() -> ImManager.getContactManager().getDiscussList().getDiscussInfo(did) != null);
        final DiscussInfo made = ImManager.getContactManager().getDiscussList().getDiscussInfo(did);
        assertEquals(3, made.getMembers().size());

        other.call("/discuss_rename", "did", did, "name", "周日爬山");
        other.call("/discuss_quit", "did", did);
        // Both the rename and the quit are awaited through the member count, which drops from 3 to
        // 2. The name is checked only after the later of the two calls has arrived.
        waitFor(() -> made.getMembers().size() == 2);
        assertEquals("周日爬山", made.getDiscussName());
        assertEquals(null, made.getDiscussBuddy("10001"));
    }
}
