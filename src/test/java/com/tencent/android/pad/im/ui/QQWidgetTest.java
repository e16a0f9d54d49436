/*
 * Walks the home-screen widget through a whole session. First the account's queued server state is
 * drained, and 10002 sends 10001 one message while 10001 is away. The logged-out widget starts
 * login through RequestLoginActivity, and once logged in the same widget shows the buddy, group,
 * discussion and recent lists. Its tabs start the discussion picker and buddy search, and a local
 * search opens a chat through PendingChatActivity. Logout switches the widget back, and a
 * destroyed widget no longer follows later logins.
 */
package com.tencent.android.pad.im.ui;

import static com.tencent.android.pad.im.ui.LoginTestSupport.app;
import static com.tencent.android.pad.im.ui.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.paranoid.utils.PasswordEncoder;
import com.tencent.qplus.conn.HttpContext;
import com.xiaozhu.tencent.android.pad.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QQWidgetTest
{
    @Before
    public void setUp()
    {
        LoginTestSupport.reset();
    }

    /**
     * Builds a row with no view to reuse and reads its name text.
     */
    private static String name(ListAdapter adapter, int position, ViewGroup parent)
    {
        return ((TextView) adapter.getView(position, null, parent).findViewById(R.id.widget_item_name)).getText()
                .toString();
    }

    /**
     * Logs in over HTTP with the password MD5-encoded through PasswordEncoder. It returns a
     * context bound to the uin and the session from the reply.
     */
    private static HttpContext session(String uin, String password) throws Exception
    {
        JSONObject reply = new HttpContext().call("/login", "uin", uin, "password", PasswordEncoder.md5(password));
        return new HttpContext(uin, reply.getString("session"));
    }

    @Test
    public void logInFromTheWidgetShowsTheListsSearchOpensAChatAndLogoutReturns() throws Exception
    {
        // what earlier tests left for 10001 is taken; then 10002 writes to 10001 while it is away
        HttpContext self = session("10001", "123456");
        // Polling and logging out clears what earlier tests queued for 10001, so the recent list
        // later holds only the new message.
        self.call("/poll");
        self.call("/logout");
        // Message content is a JSON array of text parts.
        session("10002", "abc123").call("/send_msg", "kind", "buddy", "to", "10001", "content",
                "[{\"text\":\"在吗\"}]", "type", "1");
        ActivityController<QQWidget> shown = Robolectric.buildActivity(QQWidget.class).setup();
        QQWidget widget = shown.get();
        ViewSwitcher switcher = (ViewSwitcher) widget.findViewById(R.id.contact_vs);
        // Child 1 of the switcher is the logged-out page. Its second child is the control that
        // opens the login screen.
        assertEquals(1, switcher.getDisplayedChild());
        ((ViewGroup) switcher.getChildAt(1)).getChildAt(1).performClick();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(RequestLoginActivity.class.getName(), opened.getComponent().getClassName());
        RequestLoginActivity login = Robolectric.buildActivity(RequestLoginActivity.class, opened).setup().get();
        LoginTestSupport.fill(login, "10001", "123456");
        LoginTestSupport.login(login);
        // The widget switched to child 0 without being rebuilt, so it follows the login as it
        // happens.
        assertEquals(0, switcher.getDisplayedChild());

        ExpandableListAdapter buddies = ((android.widget.ExpandableListView) widget
                .findViewById(R.id.friendlist_popupwin)).getExpandableListAdapter();
        assertEquals(2, buddies.getGroupCount());
        // the group's count online, of its buddies (other tests may add buddies)
        assertTrue(((TextView) buddies.getGroupView(0, true, null, switcher)).getText().toString()
                .matches("我的好友 \\[[1-9]\\d*/" + buddies.getChildrenCount(0) + "\\]"));
        View buddy = buddies.getChildView(0, 0, false, null, switcher);
        assertEquals("红红", ((TextView) buddy.findViewById(R.id.widget_item_name)).getText().toString());
        assertEquals("加油！",
                ((TextView) buddy.findViewById(R.id.widget_item_info)).getText().toString());
        ListView groups = (ListView) widget.findViewById(R.id.grouplist_popupwin);
        assertEquals("周末羽毛球群", name(groups.getAdapter(), 0, groups));
        ListView discusses = (ListView) widget.findViewById(R.id.discusslist_popupwin);
        assertEquals("周末聚餐", name(discusses.getAdapter(), 0, discusses));
        ListView recent = (ListView) widget.findViewById(R.id.contact_ListView);
        // The recent list fills later, once the offline message is delivered, so the test waits
        // for it.
        waitFor(() -> recent.getAdapter().getCount() == 1);
        View chat = recent.getAdapter().getView(0, null, recent);
        assertEquals("红红", ((TextView) chat.findViewById(R.id.widget_item_name)).getText().toString());
        assertEquals("1条新消息", ((TextView) chat.findViewById(R.id.widget_item_info)).getText().toString());

        // The discussion tab is flipper child 2. It shows only the add-discussion button, which
        // opens the picker.
        widget.findViewById(R.id.bottom_btn_discuss_list).performClick();
        assertEquals(2, ((ViewFlipper) widget.findViewById(R.id.popupwin_vf)).getDisplayedChild());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.qqwidget_adddiscuss).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.qqwidget_addfriend).getVisibility());
        widget.findViewById(R.id.qqwidget_adddiscuss).performClick();
        assertEquals(FriendSelectActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Back on the friend tab, only the add-friend button shows, and it opens buddy search.
        widget.findViewById(R.id.bottom_btn_friend_list).performClick();
        widget.findViewById(R.id.qqwidget_addfriend).performClick();
        assertEquals(BuddySearchActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        ((TextView) widget.findViewById(R.id.et_search_friend)).setText("小刚");
        // Search results arrive later, so the test waits for the single match.
        waitFor(() -> widget.searchAdapter.getCount() == 1);
        // A result opens PendingChatActivity. Since someone is logged in, building it forwards at
        // once to ChatFrameActivity with the same uin, and the search results are emptied.
        widget.searchAdapter.getView(0, null, switcher).performClick();
        Intent opening = shadowOf(app()).getNextStartedActivity();
        assertEquals(PendingChatActivity.class.getName(), opening.getComponent().getClassName());
        assertEquals("10003", opening.getStringExtra(ChatFrameActivity.EXTRA_FRIEND_UIN));
        Robolectric.buildActivity(PendingChatActivity.class, opening).setup();
        Intent chatWindow = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChatFrameActivity.class.getName(), chatWindow.getComponent().getClassName());
        assertEquals("10003", chatWindow.getStringExtra(ChatFrameActivity.EXTRA_FRIEND_UIN));
        assertEquals(0, widget.searchAdapter.getCount());

        // Logout flips the switcher back to the logged-out page and clears the search field.
        IMClient.getInstance().logout(true);
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals("", ((TextView) widget.findViewById(R.id.et_search_friend)).getText().toString());
        // a closed widget no longer follows the login
        shown.destroy();
        LoginTestSupport.login("10001", "123456");
        assertEquals(1, switcher.getDisplayedChild());
    }
}
