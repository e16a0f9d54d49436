/*
 * Drives one discussion through its chat window against the stub server for the logged-in account
 * 10001. A discussion with the single member 10002 is created through the IM service, and its
 * window is opened by the discussion uin. The test then adds a member through the window's own
 * friend picker, renames the discussion through its dialog and quits it. Each step is checked both
 * on the window's fields and on the contact manager's discussion list. setUp resets the shared
 * session state and logs in, and tearDown closes the window, logs out and stops the server.
 */
package com.tencent.android.pad.im.ui;

import static com.tencent.android.pad.im.ui.LoginTestSupport.app;
import static com.tencent.android.pad.im.ui.LoginTestSupport.login;
import static com.tencent.android.pad.im.ui.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** A discussion in the chat window: adding a member, renaming it, leaving it. */
@RunWith(RobolectricTestRunner.class)
public class DiscussChatTest
{
    /**
     * Kept in a field so tearDown can close the window; it stays null if the test failed before
     * building it.
     */
    private ActivityController<ChatFrameActivity> controller;

    @Before
    public void setUp() throws Exception
    {
        LoginTestSupport.reset();
        login("10001", "123456");
    }

    @After
    public void tearDown() throws Exception
    {
        // The isFinishing check skips windows that already closed themselves.
        if (controller != null && !controller.get().isFinishing())
            controller.get().finish();
        IMClient.getInstance().logout(true);
        // The next start reads the data file again, without the discussions made here.
        StubServer.stop();
    }

    @Test
    public void addAMemberRenameAndQuit() throws Exception
    {
        // A discussion with 红红 only, made as the picker makes it.
        final DiscussInfo made = ImManager.getImService().createDiscussGroup(10001L, 1, null, null,
                new String[] { "10002" });
        // Runs the work posted to the main looper, so the new discussion is in the contact list
        // before the window looks it up by uin.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = new Intent(app(), ChatFrameActivity.class).putExtra(ChatFrameActivity.EXTRA_DISCUSS_UIN,
                made.getUin());
        controller = Robolectric.buildActivity(ChatFrameActivity.class, intent).setup();
        ChatFrameActivity chat = controller.get();
        // This is the contact list's own DiscussInfo, not the one create returned; later steps
        // watch this one for member and name changes.
        final DiscussInfo listed = ImManager.getContactManager().getDiscussList().getDiscussInfo(made.getUin());

        chat.onShowSelectFriend(null);
        final ExpandableListView list = (ExpandableListView) chat.findViewById(R.id.chatwin_select_friend_list);
        // Expanding group 2 starts a member load. The wait below ends only when its two children
        // are present, and the wait dialog must be gone by then.
        list.expandGroup(0);
        // The group's members load behind the wait dialog.
        list.expandGroup(2);
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(2) == 2);
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        // 红红 is a member already: her tap is ignored; 小刚 is picked.
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 2, 0);
        chat.onSelectFriendOK(null);
        // Three members counts the creator, 10002 and the newly picked friend, once the server's
        // reply has been applied.
        waitFor(() -> listed.getMembers().size() == 3);
        assertEquals("小刚" + chat.getString(R.string.discuss_add_member_list_end), chat.explainText.getText().toString());
        assertEquals(1, chat.mainFlipper.getDisplayedChild());

        chat.onModifyDiscussName(null);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(rename).getView()).setText("周日爬山");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("周日爬山", chat.discussNameEdit.getText().toString());
        assertEquals("周日爬山", listed.getDiscussName());

        // Quitting must show the success toast, close every tab of the window and drop the
        // discussion from the contact list.
        chat.onQuitDiscuss(null);
        assertEquals(chat.getString(R.string.discuss_quit_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, chat.chatFrame.getTabCount());
        assertNull(ImManager.getContactManager().getDiscussList().getDiscussInfo(made.getUin()));
    }
}
