/*
 * Robolectric tests of UserWidget, the activity showing the logged-in user, a status and signature
 * popup, and city weather. open builds the widget and stores its controller, so tearDown can
 * destroy it and it stops reacting to later logins. statusPopup clicks the nick area and returns
 * the popup's content view. The tests drive status, signature and logout through the popup and
 * check the results on IMClient and on the stub server. They also check that status rows only warn
 * while offline, that weather follows the located city and then a city found by pinyin search, and
 * that exiting a widget opened from the desktop leaves the desktop running.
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
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;
import com.tencent.android.pad.paranoid.desktop.DesktopActivity;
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

@RunWith(RobolectricTestRunner.class)
public class UserWidgetTest
{
    @Before
    public void setUp()
    {
        LoginTestSupport.reset();
    }

    /**
     * This field is null until open is called; tearDown relies on that to skip tests that never
     * opened a widget.
     */
    private ActivityController<UserWidget> controller;

    /** Opens the widget; it is destroyed after the test, so it stops following the login. */
    private UserWidget open(Intent intent)
    {
        controller = Robolectric.buildActivity(UserWidget.class, intent).setup();
        return controller.get();
    }

    @After
    public void tearDown()
    {
        if (controller != null)
            controller.destroy();
    }

    private static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View statusPopup(UserWidget widget)
    {
        // Clicking the nick layout is what creates and shows statusPopup, so the popup content
        // exists only after this click.
        widget.findViewById(R.id.user_widget_nick_layout).performClick();
        return widget.statusPopup.getContentView();
    }

    @Test
    public void showsTheUserAndChangesStatusAndSignatureOnTheServer() throws Exception
    {
        // The widget open before the login follows it, and the logout.
        UserWidget widget = open(null);
        // the shortcut offer's OK asks the launcher for the app's icon
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The shortcut broadcast may be posted, so the looper is idled before the broadcasts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent shortcut = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(app().getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // The widget was opened before logging in. The nick and signature checked next must
        // therefore come from the widget following the login, not from its creation.
        login("10001", "123456");
        assertEquals("小明", text(widget.getWindow().getDecorView(), R.id.user_widget_TextView01));
        assertEquals("今天天气不错", text(widget.getWindow().getDecorView(), R.id.user_widget_TextView02));

        View popup = statusPopup(widget);
        assertEquals("10001", text(popup, R.id.user_widget_pop_uin));
        assertEquals("在线", text(popup, R.id.user_widget_pop_online));
        // The online row opens the choice of statuses, and the away row picks one. The flipper
        // then returns to child 0, and status 101 must be reached both locally and on the server.
        popup.findViewById(R.id.user_widget_pop_onlinerow).performClick();
        popup.findViewById(R.id.user_widget_pop_online_away_layout).performClick();
        assertEquals("离开", text(popup, R.id.user_widget_pop_online));
        assertEquals(0, ((ViewFlipper) popup.findViewById(R.id.user_widget_pop_flipper)).getDisplayedChild());
        assertEquals(101, IMClient.getInstance().getImStatus());
        assertEquals(101, StubServer.statusSeenByOthers("10001"));

        ((TextView) popup.findViewById(R.id.user_widget_pop_sig)).setText("出去走走");
        // The popup's own touch handler receives an ACTION_DOWN at (1, 1). The server holds the
        // edited signature only after this touch, so the edit alone does not send it.
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("出去走走", StubServer.profile("10001").getString("signature"));
        IMClient.getInstance().setSignature("今天天气不错");

        // Logout must at once set UNLOGIN, close the popup and hide the nick. The server sees the
        // offline status later, hence the waitFor.
        popup.findViewById(R.id.user_widget_pop_logoutbutton).performClick();
        assertEquals(BaseDesktopApplication.LoginState.UNLOGIN, BaseDesktopApplication.loginState);
        assertFalse(widget.statusPopup.isShowing());
        assertEquals(View.GONE, widget.findViewById(R.id.user_widget_TextView01).getVisibility());
        waitFor(() -> StubServer.statusSeenByOthers("10001") == 0);
    }

    @Test
    public void statusRowsOnlyWarnWhileOffline() throws Exception
    {
        login("10002", "abc123");
        UserWidget widget = open(null);
        View popup = statusPopup(widget);
        // With the client status set to 30, picking online only shows the offline toast. The local
        // status stays 30, and the server still sees 0, so nothing is sent.
        IMClient.getInstance().setStatus(30);
        popup.findViewById(R.id.user_widget_pop_online_online_layout).performClick();
        assertEquals(app().getString(R.string.offline_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(30, IMClient.getInstance().getImStatus());
        assertEquals(0, StubServer.statusSeenByOthers("10002"));
    }

    @Test
    public void weatherOfTheLocatedCityThenOfACityFoundByPinyin() throws Exception
    {
        UserWidget widget = open(null);
        // The widget is not logged in yet, so this weather comes from the located city and is
        // fetched asynchronously.
        waitFor(() -> "多云 22℃~28℃".equals(widget.tempText.getText().toString()));
        assertEquals("深圳", widget.cityText.getText().toString());

        login("10001", "123456");
        widget.findViewById(R.id.weatherLayout).performClick();
        CityPopupManager picker = widget.cityPicker;
        View content = picker.createPopup(widget).getContentView();
        // The search button flips the picker to its search page, child 2.
        content.findViewById(R.id.button_home_search).performClick();
        assertEquals(2, picker.flipper.getDisplayedChild());
        ListView results = (ListView) content.findViewById(R.id.search_city_list);

        // "xyzq" yields a single row, and clicking that row must leave the picker open.
        picker.searchEditText.setText("xyzq");
        waitFor(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        assertTrue(picker.isShowing());

        // "jn" must bring 济南 to the first row. Clicking it closes the picker, shows the city,
        // fetches its weather and stores it under the logged-in uin followed by HIS_CITIES_KEY.
        picker.searchEditText.setText("jn");
        waitFor(() -> "济南".equals(results.getAdapter().getItem(0)));
        results.performItemClick(null, 0, 0);
        assertFalse(picker.isShowing());
        assertEquals("济南", widget.cityText.getText().toString());
        waitFor(() -> "小雪 -3℃~4℃".equals(widget.tempText.getText().toString()));
        assertEquals("济南", PreferenceManager.getDefaultSharedPreferences(app())
                .getString("10001" + CityPopupManager.HIS_CITIES_KEY, ""));
        assertEquals("济南", picker.getCurrentCity());
    }

    @Test
    public void exitFromAWidgetOnTheDesktopReturnsToTheDesktop() throws Exception
    {
        login("10001", "123456");
        // The first child of the desktop workspace is the user tile, and clicking it starts
        // UserWidget through the desktop.
        DesktopActivity desktop = Robolectric.setupActivity(DesktopActivity.class);
        ((android.view.ViewGroup) ((android.view.ViewGroup) desktop.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0).performClick();
        Intent opened = shadowOf(desktop).getNextStartedActivity();
        UserWidget widget = open(opened);
        // Exiting a widget opened from the desktop must finish only the widget and keep the
        // desktop alive.
        statusPopup(widget).findViewById(R.id.user_widget_pop_logoutbutton_out).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(widget.isFinishing());
        assertFalse(desktop.isFinishing());
    }
}
