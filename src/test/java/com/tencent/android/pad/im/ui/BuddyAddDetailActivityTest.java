/*
 * Tests the add-a-friend flow against StubServer data. It goes from number search to the detail
 * screen and then to the dialog each stranger's setting leads to. The detail helper waits until
 * the add button is enabled, and the add helper waits for a dialog that is not a progress dialog.
 * LoginTestSupport handles login and polling. The cases cover strangers who allow anyone, want a
 * verify message, refuse everyone or ask a question. They also cover an existing friend and an
 * attempt while offline. Every test logs out afterwards so the next one starts offline.
 */
package com.tencent.android.pad.im.ui;

import static com.tencent.android.pad.im.ui.LoginTestSupport.app;
import static com.tencent.android.pad.im.ui.LoginTestSupport.login;
import static com.tencent.android.pad.im.ui.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.qplus.data.StrangerInfo;
import com.xiaozhu.tencent.android.pad.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.FriendCalls;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BuddyAddDetailActivityTest
{
    @Before
    public void setUp() throws Exception
    {
        // Stops the stub server and resets login state and recorded dialogs, so no test sees a
        // dialog left by an earlier one.
        StubServer.stop();
        LoginTestSupport.reset();
        ShadowAlertDialog.reset();
    }

    @After
    public void tearDown() throws Exception
    {
        // Logging out keeps the IMClient singleton from carrying a session into the next test.
        IMClient.getInstance().logout(true);
    }

    /** The details of uin as the search hands them on, once the profile is loaded. */
    static BuddyAddDetailActivity detail(Intent intent) throws InterruptedException
    {
        // setup runs the full activity lifecycle. The profile arrives asynchronously, so the
        // enabled add button is polled rather than checked once.
        final BuddyAddDetailActivity activity = Robolectric.buildActivity(BuddyAddDetailActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.btn_buddy__detail_add).isEnabled());
        return activity;
    }

    static BuddyAddDetailActivity detail(String uin) throws InterruptedException
    {
        // Builds the same StrangerInfo extra that the search passes on, without running a search.
        return detail(new Intent(app(), BuddyAddDetailActivity.class).putExtra("strangerInfo", new StrangerInfo(uin)));
    }

    /** Clicks add and waits for the dialog the stranger's setting leads to. */
    static AlertDialog add(BuddyAddDetailActivity activity) throws InterruptedException
    {
        // Remembers the current dialog so the wait can tell a new one apart. ProgressDialog is an
        // AlertDialog subclass, so it is skipped while the add request runs.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.btn_buddy__detail_add).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String text(View root, int id)
    {
        // Returns the text of a TextView as a String so assertEquals can compare it.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void searchOpensTheStrangerAndAddingOneWhoLetsAnyoneMakesEachTheOthersFriend() throws Exception
    {
        login("10001", "123456");
        BuddySearchActivity search = Robolectric.setupActivity(BuddySearchActivity.class);
        ((EditText) search.findViewById(R.id.buddy_search_uin)).setText("10004");
        search.findViewById(R.id.buddy_search_button).performClick();
        final Intent[] started = new Intent[1];
        // The array slot lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        final BuddyAddDetailActivity activity = detail(started[0]);
        // The signature can still be empty after the add button enables, so the test waits for it
        // before reading the fields.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.textView_signature).length() > 0);
        View screen = activity.getWindow().getDecorView();
        assertEquals("阿强", text(screen, R.id.buddy_add_detail_nick));
        assertEquals("火锅爱好者", text(screen, R.id.textView_signature));
        assertEquals("四川", text(screen, R.id.textView_place));
        assertEquals("1986年2月14日", text(screen, R.id.textView_birthday));
        // computeAge is given the date from ChatFrameActivityTest.thirtiethBirthdayPassed, so the
        // expected 30 does not depend on today's date.
        assertEquals(30, activity.computeAge(ChatFrameActivityTest.thirtiethBirthdayPassed()));

        AlertDialog dialog = add(activity);
        // A stranger who lets anyone add is added at once. Both sides list each other on the
        // server, and the local buddy list gains 10004.
        assertEquals("您成功添加阿强 (10004) 为好友", text(dialog.getWindow().getDecorView(), R.id.text_nickname));
        assertTrue(FriendCalls.isBuddy("10001", "10004"));
        assertTrue(FriendCalls.isBuddy("10004", "10001"));
        assertNotNull(ImManager.getContactManager().getBuddyList().findBuddyInfo("10004"));
    }

    @Test
    public void searchForAnUnknownNumberSaysSo() throws Exception
    {
        login("10001", "123456");
        BuddySearchActivity search = Robolectric.setupActivity(BuddySearchActivity.class);
        ((EditText) search.findViewById(R.id.buddy_search_uin)).setText("99999");
        search.findViewById(R.id.buddy_search_button).performClick();
        // An unknown number only shows a toast and opens no detail screen.
        waitFor(() -> "没有找到该用户".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void strangerWhoWantsAVerifyMessageGetsTheRequest() throws Exception
    {
        login("10001", "123456");
        final AlertDialog dialog = add(detail("10005"));
        final View view = dialog.getWindow().getDecorView();
        assertEquals("丽丽", text(view, R.id.text_nickname));
        ((EditText) view.findViewById(R.id.editText_verify)).setText("我是小明");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Sending the verify message swaps layout_1 for layout_2, and the server records 10001
        // first in 10005's requests.
        waitFor(() -> view.findViewById(R.id.layout_2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.layout_1).getVisibility());
        assertEquals("10001", StubServer.person("10005").getJSONArray("requests").getString(0));
        // The second positive click is expected to close the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void strangerWhoRefusesEveryoneIsShownAsSuch() throws Exception
    {
        login("10001", "123456");
        AlertDialog dialog = add(detail("10006"));
        assertEquals("老王", text(dialog.getWindow().getDecorView(), R.id.text_nickname));
        // For a stranger who refuses everyone, the positive button reads "关闭" and no friendship is
        // made.
        assertEquals("关闭", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(FriendCalls.isBuddy("10001", "10006"));
    }

    @Test
    public void wrongAnswerIsToldAndTheRightOneAdds() throws Exception
    {
        login("10001", "123456");
        final AlertDialog dialog = add(detail("10007"));
        final View view = dialog.getWindow().getDecorView();
        // Waits for the positive button to enable, since clicking a disabled button would do
        // nothing.
        waitFor(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals("我的家乡是哪里？", text(view, R.id.text_question));

        ((EditText) view.findViewById(R.id.editText_answer)).setText("北京");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> view.findViewById(R.id.text_question_rs).getVisibility() == View.VISIBLE);
        // A wrong answer shows "答案错误" and adds nobody, and the same dialog then takes a new
        // answer.
        assertEquals("答案错误", text(view, R.id.text_question_rs));
        assertFalse(FriendCalls.isBuddy("10001", "10007"));

        ((EditText) view.findViewById(R.id.editText_answer)).setText("南京");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The right answer shows layout_4 and makes each the other's friend.
        waitFor(() -> view.findViewById(R.id.layout_4).getVisibility() == View.VISIBLE);
        assertEquals("您成功添加小芳(10007)为好友", text(view, R.id.textView3));
        assertTrue(FriendCalls.isBuddy("10001", "10007") && FriendCalls.isBuddy("10007", "10001"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void existingFriendGetsTheAlreadyAFriendDialog() throws Exception
    {
        login("10001", "123456");
        BuddyAddDetailActivity activity = detail("10002");
        // An existing friend is expected to get the dialog right after the click, so the test
        // reads it without waiting.
        activity.findViewById(R.id.btn_buddy__detail_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已经是您的好友", text(dialog.getWindow().getDecorView(), R.id.tips));
        assertEquals("红红(10002)", text(dialog.getWindow().getDecorView(), R.id.buddy_name));
    }

    @Test
    public void offlineAddIsRefused() throws Exception
    {
        login("10001", "123456");
        // Logging out after login leaves the client offline before the detail screen opens.
        IMClient.getInstance().logout(true);
        BuddyAddDetailActivity activity = detail("10004");
        activity.findViewById(R.id.btn_buddy__detail_add).performClick();
        assertEquals(app().getString(R.string.offline_toast), ShadowToast.getTextOfLatestToast());
        // The offline refusal is expected to leave no progress dialog showing and to make no
        // friendship.
        assertFalse(activity.progressDialog.isShowing());
        assertFalse(FriendCalls.isBuddy("10004", "10001"));
    }
}
