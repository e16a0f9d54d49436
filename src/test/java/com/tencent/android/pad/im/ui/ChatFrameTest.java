/*
 * These tests check ChatFrame's tabs on a bare Activity. Anonymous subclasses record
 * onSelectionChanged and onComponentRemoved calls as text in events, so a test can assert the
 * order and arguments of the callbacks. setUp adds three sessions as tabs with their FaceManager
 * icons. The legacy graphics mode lets ShadowLegacyCanvas record the text a tab draws, which is
 * how hasBadge finds an unread count.
 */
package com.tencent.android.pad.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.tencent.android.pad.face.manager.FaceManager;
import com.tencent.qplus.data.BaseInfo;
import com.tencent.qplus.data.MessageSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ChatFrameTest {

	final List<String> events = new ArrayList<String>();

	ChatFrame<MessageSession> frame;

	Activity activity;

	/**
	 * JUnit makes a fresh instance for each test, so these sessions start with zero unread.
	 */
	MessageSession a = session("1001"), b = session("1002"), c = session("1003");

	static MessageSession session(String uin) {
		return new MessageSession(uin, new BaseInfo(uin), 0, null);
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		frame = new ChatFrame<MessageSession>(activity) {
			@Override
			protected void onSelectionChanged(MessageSession selected, MessageSession unselected) {
				// "-" marks a selection made with no previously selected tab.
				events.add("select " + selected.uin + " from " + (unselected == null ? "-" : unselected.uin));
			}

			@Override
			protected void onComponentRemoved(MessageSession removed) {
				events.add("removed " + removed.uin);
			}
		};
		for (MessageSession s : new MessageSession[] { a, b, c }) {
			frame.addTab(s.uin, FaceManager.getInstance().getFace(s.uin), s);
		}
	}

	@Test
	public void selectingAndClosingTabs() {
		frame.setSelectedIndex(1);
		frame.setSelectedIndex(2);
		assertEquals(c, frame.getSelectedComponent());
		assertTrue(((RadioButton) frame.getTabView(2)).isChecked());

		// A tap on the close area of the selected tab (right 50 px of 120) closes it; the tab
		// before it is selected.
		tap(frame.getTabView(2), 100, 10);
		// Closing the selected last tab selects tab 1.
		assertEquals(2, frame.getTabCount());
		assertEquals(b, frame.getSelectedComponent());
		// A tap there on a tab that is not selected closes nothing.
		tap(frame.getTabView(0), 100, 10);
		assertEquals(2, frame.getTabCount());
		// The first selection reports no previous tab. The selection after a close reports none
		// either, because the closed tab is removed first.
		assertEquals(List.of("select 1002 from -", "select 1003 from 1002", "removed 1003",
				"select 1002 from -"), events);

		frame.removeTab(1);
		frame.removeTab(0);
		// With every tab removed, the index is -1 and the component is null.
		assertEquals(-1, frame.getSelectedIndex());
		assertNull(frame.getSelectedComponent());
	}

	@Test
	public void tabsWithoutIconOrComponentAndReplacedComponents() {
		// A tab with neither inserted before the selected one moves the selection with it.
		frame.setSelectedIndex(1);
		// Inserting at index 0 with an empty title, no icon and no component shifts the selection
		// from 1 to 2.
		frame.addTab("", null, null, 0);
		assertEquals(2, frame.getSelectedIndex());
		assertEquals(b, frame.getSelectedComponent());

		// Replacing the selected tab's view drops that view alone and reports it as unselected.
		final List<View> unselected = new ArrayList<View>();
		ChatFrame<View> views = new ChatFrame<View>(activity) {
			@Override
			protected void onSelectionChanged(View selected, View previous) {
				unselected.add(previous);
			}
		};
		View other = new View(activity), old = new View(activity);
		// Both views are children of the frame, and only old is given to a tab. Replacing that
		// tab's component detaches old alone.
		views.addView(other);
		views.addView(old);
		views.addTab("", null, old, 0);
		views.setSelectedIndex(0);
		views.setComponent(0, new View(activity));
		assertNull(old.getParent());
		assertNotNull(other.getParent());
		// The first selection reports null as the previous component, and the replacement reports
		// old.
		assertEquals(Arrays.asList(null, old), unselected);
	}

	@Test
	public void unreadBadgeFollowsTheSession() {
		b.unRead = 4;
		// refreshTab redraws the badge from the session's current unRead.
		frame.refreshTab(1);
		assertTrue(hasBadge(frame.getTabView(1), "4"));
		frame.clearUnread(1);
		assertFalse(hasBadge(frame.getTabView(1), "4"));

		// clearUnreadExcept shows every other session's count, leaving the excepted tab alone.
		a.unRead = 2;
		// Tab 0 shows its count of 2, and the excepted 1002 tab stays as clearUnread left it.
		frame.clearUnreadExcept("1002");
		assertTrue(hasBadge(frame.getTabView(0), "2"));
		assertFalse(hasBadge(frame.getTabView(1), "4"));
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The tap is a down at one point and an up 50 ms later at the same point.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The badge shows the unread count on the tab. */
	private static boolean hasBadge(View tab, String count) {
		// The tab is measured, laid out and drawn at 60×52. Then every text the canvas recorded is
		// scanned for the count.
		tab.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(52, View.MeasureSpec.EXACTLY));
		tab.layout(0, 0, 60, 52);
		Canvas canvas = new Canvas(Bitmap.createBitmap(60, 52, Bitmap.Config.ARGB_8888));
		tab.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			if (count.equals(drawn.getDrawnTextEvent(i).text)) {
				return true;
			}
		}
		return false;
	}
}
