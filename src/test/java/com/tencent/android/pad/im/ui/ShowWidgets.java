package com.tencent.android.pad.im.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not part of the suite: the user widget logged out and logged in, with its status popup and its
 * city picker, saved as target/user-widget-*.png. Run: mvn -B -q test -Dtest=ShowWidgets
 * -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ShowWidgets
{
    static void save(View view, String name) throws Exception
    {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        if (view.getWidth() == 0)
        {
            // a popup's window: laid out here at its wanted size
            android.util.DisplayMetrics dm = view.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png"))
        {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void userWidget() throws Exception
    {
        LoginTestSupport.reset();
        UserWidget loggedOut = Robolectric.setupActivity(UserWidget.class);
        LoginTestSupport.waitFor(() -> loggedOut.tempText.getText().length() > 0);
        save(loggedOut.getWindow().getDecorView(), "user-widget-logged-out");

        LoginTestSupport.login("10001", "123456");
        UserWidget widget = Robolectric.setupActivity(UserWidget.class);
        LoginTestSupport.waitFor(() -> widget.tempText.getText().length() > 0);
        save(widget.getWindow().getDecorView(), "user-widget");
        widget.findViewById(com.xiaozhu.tencent.android.pad.R.id.user_widget_nick_layout).performClick();
        save(widget.statusPopup.getContentView().getRootView(), "user-widget-status");
        widget.statusPopup.getContentView().findViewById(com.xiaozhu.tencent.android.pad.R.id.user_widget_pop_onlinerow)
                .performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        save(widget.statusPopup.getContentView().getRootView(), "user-widget-status-page");
        widget.statusPopup.dismiss();
        widget.findViewById(com.xiaozhu.tencent.android.pad.R.id.weatherLayout).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        save(widget.cityPicker.createPopup(widget).getContentView().getRootView(), "user-widget-cities");
        widget.cityPicker.flipper.setDisplayedChild(1);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        save(widget.cityPicker.createPopup(widget).getContentView().getRootView(), "user-widget-hot-cities");
    }

    @Test
    public void contactWidget() throws Exception
    {
        LoginTestSupport.reset();
        QQWidget widget = Robolectric.setupActivity(QQWidget.class);
        save(widget.getWindow().getDecorView(), "contact-widget-logged-out");
        LoginTestSupport.login("10001", "123456");
        ((android.widget.ExpandableListView) widget.findViewById(com.xiaozhu.tencent.android.pad.R.id.friendlist_popupwin))
                .expandGroup(0);
        save(widget.getWindow().getDecorView(), "contact-widget");
        widget.findViewById(com.xiaozhu.tencent.android.pad.R.id.bottom_btn_group_list).performClick();
        save(widget.getWindow().getDecorView(), "contact-widget-groups");
    }
}
