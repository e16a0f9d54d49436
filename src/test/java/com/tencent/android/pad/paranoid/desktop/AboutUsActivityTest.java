/*
 * Robolectric tests of the About screen. One test opens it from the desktop's first options item,
 * checks the version and closes it with its button. The other runs it on a 300x500 dp mdpi screen.
 * There it checks that the panel width is capped at 300 and that a tap inside the panel keeps the
 * screen open. It also checks that the feedback button opens the stub server's feedback page and
 * that a tap below the panel finishes the activity. tap sends a matching down and up pair to the
 * root view and then idles the looper, so any click those touches post has run before the test
 * checks.
 */
package com.tencent.android.pad.paranoid.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.xiaozhu.tencent.android.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest
{
    private static void tap(View root, float x, float y)
    {
        // Both events use the same timestamp, so the pair reads as an instant tap at a single
        // point.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsVersionAndCloseFinishes()
    {
        DesktopActivity desktop = Robolectric.setupActivity(DesktopActivity.class);
        // The options menu is filled by the desktop itself, and its first item is the one that
        // starts AboutUsActivity.
        RoboMenu menu = new RoboMenu(desktop);
        desktop.onCreateOptionsMenu(menu);
        desktop.onOptionsItemSelected(menu.getItem(0));
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(desktop).getNextStartedActivity()).setup().get();
        assertTrue(((TextView)about.findViewById(R.id.about_us_version_detail)).getText().toString().endsWith("1.0"));
        about.findViewById(R.id.close_button).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    @Config(qualifiers = "w300dp-h500dp-mdpi")
    public void panelCappedKeepsItsTouchesOutsideTapCloses()
    {
        AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
        View panel = about.findViewById(R.id.about_us);
        // At mdpi one dp is one pixel, so the 300-pixel width equals the whole 300 dp screen
        // width.
        assertEquals(300, panel.getLayoutParams().width);
        View root = about.findViewById(R.id.about_us_layout);
        // A point 5 pixels inside the panel's top-left corner lies on the panel, so the activity
        // must not finish.
        tap(root, panel.getLeft() + 5, panel.getTop() + 5);
        assertFalse(about.isFinishing());
        about.findViewById(R.id.about_us_feedback_btn).performClick();
        assertEquals("http://127.0.0.1:18080/feedback", shadowOf(about).getNextStartedActivity().getDataString());
        // A point 20 pixels below the panel, near the left edge, lies outside it, and this tap
        // must finish the activity.
        tap(root, 5, panel.getBottom() + 20);
        assertTrue(about.isFinishing());
    }
}
