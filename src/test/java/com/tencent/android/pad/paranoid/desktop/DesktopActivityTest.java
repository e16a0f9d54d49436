/*
 * A Robolectric test of the big-pad desktop and its link to the widgets it opens. It checks the
 * workspace's three children, the tip bubble, and the titles and margin of the tiles. Clicking the
 * user tile starts UserWidget. A DesktopWidgetActivity created from that intent must hold this
 * desktop as its desktopHost, and the host must report itself detached once the desktop is
 * destroyed. A widget started without the desktop's intent gets no host at all.
 */
package com.tencent.android.pad.paranoid.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.xiaozhu.tencent.android.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DesktopActivityTest
{
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void desktopShowsItsWorkspaceAndHostsTheWidgetsItOpens()
    {
        ActivityController<DesktopActivity> controller = Robolectric.buildActivity(DesktopActivity.class).setup();
        DesktopActivity desktop = controller.get();
        // The workspace is the first child of the content frame, and its children are the tiles,
        // the first one being the user tile.
        ViewGroup workspace = (ViewGroup)((ViewGroup)desktop.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, workspace.getChildCount());
        assertNotNull(workspace.findViewById(R.id.tip_bubble));
        Button user = (Button)workspace.getChildAt(0);
        assertEquals("我的资料", user.getText().toString());
        assertEquals("联系人", ((Button)workspace.getChildAt(1)).getText().toString());
        // the big-pad workspace places the tile 32 dp in
        assertEquals(32, ((FrameLayout.LayoutParams)user.getLayoutParams()).leftMargin);

        user.performClick();
        Intent opened = shadowOf(desktop).getNextStartedActivity();
        assertEquals("com.tencent.android.pad.im.ui.UserWidget", opened.getComponent().getClassName());
        // Only create is run, which is enough for the widget to resolve its desktopHost from the
        // intent.
        DesktopWidgetActivity widget = Robolectric.buildActivity(DesktopWidgetActivity.class, opened).create().get();
        assertSame(desktop, widget.desktopHost);
        controller.destroy();
        // The widget keeps its reference after the desktop is destroyed, so isAttached is the way
        // it learns the host is gone.
        assertFalse(widget.desktopHost.isAttached());

        assertNull(Robolectric.buildActivity(DesktopWidgetActivity.class).create().get().desktopHost);
    }
}
