/*
 * Tests the friend picker that creates discussions, for the logged-in account 10001. setUp opens
 * the picker and expands group 0, so list positions 1 and 2 are that group's first two friends. A
 * confirmed pick of two friends creates a discussion and hands its uin and the picked names to a
 * ChatFrameActivity intent. The first message sent in that window names the discussion. Picking no
 * one but yourself, or confirming while offline, is refused without creating anything. tearDown
 * stops the server so the next start reloads its data without these discussions.
 */
package com.tencent.android.pad.im.ui;

import static com.tencent.android.pad.im.ui.LoginTestSupport.app;
import static com.tencent.android.pad.im.ui.LoginTestSupport.login;
import static com.tencent.android.pad.im.ui.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.qplus.data.DiscussInfo;
import com.xiaozhu.tencent.android.pad.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FriendSelectActivityTest
{
    private FriendSelectActivity picker;
    private ExpandableListView list;

    @Before
    public void setUp() throws Exception
    {
        LoginTestSupport.reset();
        login("10001", "123456");
        picker = Robolectric.setupActivity(FriendSelectActivity.class);
        list = (ExpandableListView) picker.findViewById(R.id.chatwin_select_friend_list);
        list.expandGroup(0);
        // Runs the work posted while the group expanded, so the rows exist before the tests click
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception
    {
        IMClient.getInstance().logout(true);
        // The next start reads the data file again, without the discussions made here.
        StubServer.stop();
    }

    @Test
    public void twoPickedFriendsMakeADiscussionItsChatOpensAndTheFirstMessageNamesIt() throws Exception
    {
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        picker.onSelectFriendOK(null);
        // The picker finishes only once the server's reply to the creation has come back.
        waitFor(picker::isFinishing);

        // The chat intent is recorded on the application, not run, so the test builds the window
        // from it by hand further down.
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChatFrameActivity.class.getName(), chat.getComponent().getClassName());
        DiscussInfo made = ImManager.getContactManager().getDiscussList().getDiscussInfo(chat.getStringExtra("duin"));
        List<String> members = new ArrayList<String>();
        for (DiscussInfo.DiscussBuddy b : made.getMembers())
            members.add(b.getUin());
        // The creator comes first, followed by the two picked friends in ascending uin order.
        assertEquals("[10001, 10002, 10003]", members.toString());
        assertEquals(picker.getString(R.string.discuss_default_name), made.getDiscussName());
        String names = chat.getStringExtra("addMemberList");
        // The order of the joined names is not fixed, so both orders pass. The names themselves
        // are the message shown if the assertion fails.
        assertTrue(names, names.equals("红红、小刚") || names.equals("小刚、红红"));

        // The chat window opens on it; the first message names it.
        ChatFrameActivity.noTailSentUins.clear();
        ChatFrameActivity window = Robolectric.buildActivity(ChatFrameActivity.class, chat).setup().get();
        window.msgEditor.append("周末去爬山吧");
        window.findViewById(R.id.btn_send).performClick();
        // The discussion still carries its default name, so the first message sent becomes its
        // name in the contact list and in the window's name field.
        assertEquals("周末去爬山吧", made.getDiscussName());
        assertEquals("周末去爬山吧", window.discussNameEdit.getText().toString());
        window.finish();
    }

    @Test
    public void pickingOnlyYourselfOrBeingOfflineIsRefused() throws Exception
    {
        // This count is compared at the end to show that neither refusal created a discussion.
        int discussions = ImManager.getContactManager().getDiscussList().discussCount();
        // A tap on a picked friend takes it back, so only the user is left.
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 1, 0);
        picker.onSelectFriendOK(null);
        assertEquals(picker.getString(R.string.discuss_add_member_null), ShadowToast.getTextOfLatestToast());

        list.performItemClick(null, 1, 0);
        // With status 0 the refusal is the offline text, even though the pick is now valid.
        IMClient.getInstance().setImStatus(0);
        picker.onSelectFriendOK(null);
        assertEquals(picker.getString(R.string.discuss_offline), ShadowToast.getTextOfLatestToast());

        // Idling first lets any late activity start or finish show up before the final checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(picker.isFinishing());
        assertEquals(discussions, ImManager.getContactManager().getDiscussList().discussCount());
    }
}
