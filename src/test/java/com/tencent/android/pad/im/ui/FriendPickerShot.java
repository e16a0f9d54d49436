package com.tencent.android.pad.im.ui;

import static com.tencent.android.pad.im.ui.LoginTestSupport.login;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.tencent.android.pad.im.client.IMClient;
import com.xiaozhu.tencent.android.pad.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/**
 * Not part of the suite: the friend picker with a friend ticked, saved to target/friend_picker.png.
 * Run: mvn -B -q test -Dtest=FriendPickerShot -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class FriendPickerShot
{
    @Test
    public void shot() throws Exception
    {
        LoginTestSupport.reset();
        login("10001", "123456");
        FriendSelectActivity picker = Robolectric.setupActivity(FriendSelectActivity.class);
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.chatwin_select_friend_list);
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = picker.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/friend_picker.png"))
        {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IMClient.getInstance().logout(true);
        StubServer.stop();
    }
}
