/*
 * Checks the activity that holds a chat request until someone logs in. A chat window opened with
 * nobody logged in closes at once. PendingChatActivity instead shows a dialog and waits. When a
 * login completes, it finishes and starts ChatFrameActivity with the same friend uin extra it was
 * given.
 */
package com.tencent.android.pad.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.android.pad.im.client.IMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PendingChatActivityTest {

	@Before
	public void setUp() {
		LoginTestSupport.reset();
	}

	@After
	public void tearDown() throws Exception {
		// Logs out after each test; this file never stops the server.
		IMClient.getInstance().logout(true);
	}

	@Test
	public void waitsForTheLoginThenOpensTheChatWithTheSameExtras() throws Exception {
		// The chat window itself closes at once while nobody is logged in.
		assertTrue(Robolectric.buildActivity(ChatFrameActivity.class).setup().get().isFinishing());

		Intent intent = new Intent(LoginTestSupport.app(), PendingChatActivity.class).putExtra(
				ChatFrameActivity.EXTRA_FRIEND_UIN, "10002");
		PendingChatActivity pending = Robolectric.buildActivity(PendingChatActivity.class, intent).setup().get();
		// While nobody is logged in, the pending screen shows its dialog, stays open and starts
		// nothing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(pending.isFinishing());
		assertNull(shadowOf(pending).getNextStartedActivity());

		// The login happens while the pending screen is alive. By the time it returns, that screen
		// has reacted: it has finished and started the chat.
		LoginTestSupport.login("10001", "123456");
		assertTrue(pending.isFinishing());
		Intent chat = shadowOf(pending).getNextStartedActivity();
		assertEquals(ChatFrameActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10002", chat.getStringExtra(ChatFrameActivity.EXTRA_FRIEND_UIN));
	}
}
