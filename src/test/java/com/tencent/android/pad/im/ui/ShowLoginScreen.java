package com.tencent.android.pad.im.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.xiaozhu.tencent.android.pad.R;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not part of the suite: the login screen from its start against the server stand-in, saved as
 * target/login-form.png, target/login-accounts.png (the account drop-down) and
 * target/login-loading.png. Run: mvn -B -q test -Dtest=ShowLoginScreen -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ShowLoginScreen
{
    private static void save(View view, String file) throws Exception
    {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(file))
        {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void show() throws Exception
    {
        LoginTestSupport.reset();
        new AccountStore().addAccount("10001");
        new AccountStore().addAccount("10002");
        RequestLoginActivity login = Robolectric.setupActivity(RequestLoginActivity.class);
        LoginTestSupport.fill(login, "10001", "123456");
        login.rememberPasswordBox.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = login.getWindow().getDecorView();
        save(screen, "target/login-form.png");

        login.findViewById(R.id.choice_account_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View popup = shadowOf(LoginTestSupport.app()).getLatestPopupWindow().getContentView().getRootView();
        save(popup, "target/login-accounts.png");
        login.hideAccountSelector();

        login.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(screen, "target/login-loading.png");
        LoginTestSupport.waitFor(login::isFinishing);
    }
}
