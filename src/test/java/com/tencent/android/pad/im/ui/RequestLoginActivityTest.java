/*
 * Covers the login screen against the stub server. The cases are a successful login with a chosen
 * status and the events it fires, a wrong password, a cancel while the request is pending, the
 * register link, refused input or a missing network, remembered credentials with auto login, and
 * the saved-account popup. loginSwitcher shows the form as child 0 and the waiting page as child
 * 1. Each test starts from LoginTestSupport.reset, so it begins logged out.
 */
package com.tencent.android.pad.im.ui;

import static com.tencent.android.pad.im.ui.LoginTestSupport.app;
import static com.tencent.android.pad.im.ui.LoginTestSupport.fill;
import static com.tencent.android.pad.im.ui.LoginTestSupport.login;
import static com.tencent.android.pad.im.ui.LoginTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.imservice.PadImManagerService;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication.LoginState;
import com.tencent.android.pad.tt.TTBrowserActivity;
import com.tencent.qplus.event.ImEventListener;
import com.tencent.qplus.net.HostManager;
import com.xiaozhu.tencent.android.pad.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestLoginActivityTest
{
    @Before
    public void setUp()
    {
        LoginTestSupport.reset();
    }

    @Test
    public void rightPasswordStartsTheSessionWithTheChosenStatus() throws Exception
    {
        final List<String> heard = new ArrayList<String>();
        // Each event records its type, its status and the login state at that moment. That shows
        // the state is already LOGIN when the event fires.
        ImEventListener listener = (type, status) -> heard.add(type + ":" + status + ":" + BaseDesktopApplication.loginState);
        IMClient.getInstance().addEventListener(listener);
        RequestLoginActivity login = Robolectric.setupActivity(RequestLoginActivity.class);
        fill(login, "10001", "123456");
        login.findViewById(R.id.e_status).performClick();
        // Item 1 of the status dialog is shown as the label asserted next, and it leads to IM
        // status 101 after login.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("离开", ((TextView) login.findViewById(R.id.e_status)).getText().toString());
        PadImManagerService service = login(login);

        assertEquals(LoginState.LOGIN, BaseDesktopApplication.loginState);
        assertEquals(101, IMClient.getInstance().getImStatus());
        // A login fires exactly one event.
        assertEquals("[0:101:LOGIN]", heard.toString());
        assertEquals("10001", ImManager.getSelfInfo().getUin());
        assertEquals("红红", ImManager.getContactManager().getBuddyList().findBuddyInfo("10002").getShowName());
        assertEquals("周末羽毛球群", ImManager.getContactManager().getGroupList().getGroupInfo("20001").getShowName());

        // Opening the login screen again while logged in closes only the screen.
        assertTrue(Robolectric.setupActivity(RequestLoginActivity.class).isFinishing());
        assertEquals(101, service.getImStatus());

        IMClient.getInstance().logout(true);
        IMClient.getInstance().removeEventListener(listener);
        assertEquals(LoginState.UNLOGIN, BaseDesktopApplication.loginState);
        // Logout adds one event with status 0 and state UNLOGIN. The listener was removed after
        // it, so nothing else is recorded.
        assertEquals("[0:101:LOGIN, 0:0:UNLOGIN]", heard.toString());
        assertNull(ImManager.getSelfInfo());
    }

    @Test
    public void wrongPasswordShowsTheServersTextAndTheFormAgain() throws Exception
    {
        RequestLoginActivity login = Robolectric.setupActivity(RequestLoginActivity.class);
        fill(login, "10001", "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The waiting page shows right after the click, before the server's reply comes in on
        // another thread.
        assertEquals(1, login.loginSwitcher.getDisplayedChild());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // The toast carries the server's text, and the form returns with no service started.
        assertEquals(0, login.loginSwitcher.getDisplayedChild());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void cancelShowsTheFormAndDropsTheLateReply() throws Exception
    {
        RequestLoginActivity login = Robolectric.setupActivity(RequestLoginActivity.class);
        fill(login, "10001", "123456");
        login.findViewById(R.id.btn_login).performClick();
        // A tap on the frame space cancels. The 500 ms sleep gives the server's reply time to
        // arrive, and idling runs whatever it posted. The screen stays open and no service starts,
        // which shows the late reply is dropped.
        login.findViewById(R.id.login_frame_space).performClick();
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, login.loginSwitcher.getDisplayedChild());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void registerLinkOpensTheRegistrationPageOnTheServer()
    {
        RequestLoginActivity login = Robolectric.setupActivity(RequestLoginActivity.class);
        login.findViewById(R.id.btn_reg).performClick();
        // The browser is opened on a URL that HostManager.map turns into the stub server's base
        // address.
        assertEquals("http://127.0.0.1:18080", HostManager.map(shadowOf(app()).getNextStartedActivity()
                .getStringExtra(TTBrowserActivity.EXTRA_URL)));
    }

    @Test
    public void emptyAccountOrPasswordAndNoNetworkAreRefused()
    {
        RequestLoginActivity login = Robolectric.setupActivity(RequestLoginActivity.class);
        // An account of a single space is refused like an empty one.
        fill(login, " ", "123456");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());
        fill(login, "10001", "");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(0, login.loginSwitcher.getDisplayedChild());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the refusal is a dialog rather than a toast, and the form stays.
        shadowOf(cm).setActiveNetworkInfo(null);
        fill(login, "10001", "123456");
        login.findViewById(R.id.btn_login).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.login_no_network), shadowOf(dialog).getMessage().toString());
        assertEquals(0, login.loginSwitcher.getDisplayedChild());
    }

    @Test
    public void rememberedPasswordAndAutoLoginComeBackOnTheNextStart() throws Exception
    {
        RequestLoginActivity first = Robolectric.setupActivity(RequestLoginActivity.class);
        fill(first, "10002", "abc123");
        first.autoLoginBox.setChecked(true);
        // Remember-password is already checked when auto login is turned on.
        assertTrue(first.rememberPasswordBox.isChecked());
        login(first);
        IMClient.getInstance().logout(true);

        RequestLoginActivity next = Robolectric.setupActivity(RequestLoginActivity.class);
        assertEquals("10002", next.usernameEdit.getText().toString());
        // The password field holds a fixed mask rather than the stored password.
        assertEquals("**********", next.passwordEdit.getText().toString());
        assertTrue(next.rememberPasswordBox.isChecked() && next.autoLoginBox.isChecked());
        // Auto login runs by itself. The screen finishes and asks for the IM service without any
        // click.
        waitFor(next::isFinishing);
        assertEquals(PadImManagerService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void accountListPicksAndDeletesAccounts()
    {
        // The store is filled before the screen opens, so the screen's account list starts with
        // both accounts, 10001 in row 0.
        AccountStore store = new AccountStore();
        store.addAccount("10001");
        store.addAccount("10002");
        RequestLoginActivity login = Robolectric.setupActivity(RequestLoginActivity.class);
        login.findViewById(R.id.choice_account_btn).performClick();
        // Idling 200 ms lets the delayed popup show. The account flipper is on child 1 while it is
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, login.accountFlipper.getDisplayedChild());

        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) popup.findViewById(R.id.account_list_view);
        // Deleting row 0 updates both the screen's array and the store.
        list.getAdapter().getView(0, null, list).findViewById(R.id.account_item_delete).performClick();
        assertArrayEquals(new String[] { "10002" }, login.accountNames);
        assertArrayEquals(new String[] { "10002" }, store.getAccounts());

        // Picking a row fills the account field and flips back to child 0.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("10002", login.usernameEdit.getText().toString());
        assertEquals(0, login.accountFlipper.getDisplayedChild());
    }
}
