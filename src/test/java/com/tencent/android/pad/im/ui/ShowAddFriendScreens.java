package com.tencent.android.pad.im.ui;

import static com.tencent.android.pad.im.ui.BuddyAddDetailActivityTest.add;
import static com.tencent.android.pad.im.ui.BuddyAddDetailActivityTest.detail;
import static com.tencent.android.pad.im.ui.LoginTestSupport.waitFor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.paranoid.utils.PasswordEncoder;
import com.tencent.qplus.conn.HttpContext;
import com.xiaozhu.tencent.android.pad.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

/**
 * Not part of the suite: the add-friend screens against the server stand-in, saved as target/friends-*.png.
 * Run: mvn -B -q test -Dtest=ShowAddFriendScreens -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ShowAddFriendScreens
{
    private static void save(View view, String name) throws Exception
    {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GRAY);
        view.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/friends-" + name + ".png"))
        {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void save(Dialog dialog, String name) throws Exception
    {
        save(dialog.getWindow().getDecorView(), name);
    }

    @Test
    public void show() throws Exception
    {
        StubServer.stop();
        LoginTestSupport.reset();
        LoginTestSupport.login("10001", "123456");
        BuddySearchActivity search = Robolectric.setupActivity(BuddySearchActivity.class);
        ((EditText) search.findViewById(R.id.buddy_search_uin)).setText("10004");
        save(search.getWindow().getDecorView(), "search");

        search.findViewById(R.id.buddy_search_button).performClick();
        final BuddyAddDetailActivity anyone = detail(started());
        waitFor(() -> anyone.findViewById(R.id.textView_signature).getWidth() > 0);
        save(anyone.getWindow().getDecorView(), "detail");
        save(add(anyone), "added");
        save(add(detail("10005")), "verify");
        save(add(detail("10006")), "refused");
        final AlertDialog question = add(detail("10007"));
        waitFor(() -> question.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        save(question, "question");
        BuddyAddDetailActivity friend = detail("10002");
        friend.findViewById(R.id.btn_buddy__detail_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(ShadowAlertDialog.getLatestAlertDialog(), "already-friend");

        String session = new HttpContext().call("/login", "uin", "10009", "password", PasswordEncoder.md5("111111"),
                "status", "online").getString("session");
        new HttpContext("10009", session).call("/buddy/verify", "tuin", "10001", "msg", "我是小李");
        BuddyAddDialogHelper helper = Robolectric.buildActivity(BuddyAddDialogHelper.class, started()).setup().get();
        final AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        save(request, "request");
        request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> request.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        save(request, "request-accepted");

        new HttpContext().call("/system/send", "to", "10001", "title", "系统消息", "content", "服务器将于今晚22点维护，请提前保存聊天记录。",
                "url", "http://im.example/notice");
        Robolectric.buildActivity(SystemMessageDialog.class, started()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        save(ShadowAlertDialog.getLatestAlertDialog(), "system");
        IMClient.getInstance().logout(true);
    }

    private static Intent started() throws Exception
    {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(LoginTestSupport.app()).getNextStartedActivity()) != null);
        return started[0];
    }
}
