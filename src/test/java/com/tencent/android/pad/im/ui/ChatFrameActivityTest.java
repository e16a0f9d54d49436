/*
 * These tests drive ChatFrameActivity against the server end to end. setUp logs in 10001 and
 * clears the process-wide noTailSentUins, so the tail is sent again with each test's first
 * message. open builds the window from a single extra that chooses a friend, group or discussion
 * chat, and keeps the controller for tearDown and for newIntent. Peer signs another account
 * straight in at the server and polls what 10001 sent it, so each test can check what actually
 * arrived on the far side. layOut, clickPositive, lastPicture and text read the window's state
 * between steps.
 */
package com.tencent.android.pad.im.ui;

import static com.tencent.android.pad.im.ui.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.android.pad.filetransfer.UploadFileTask;
import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.qplus.conn.HttpContext;
import com.tencent.qplus.data.GroupMaskData;
import com.tencent.qplus.data.MessageSession;
import com.xiaozhu.tencent.android.pad.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatFrameActivityTest {

	/**
	 * The controller is kept so tearDown can finish the window and a test can hand the open window
	 * a new chat through newIntent.
	 */
	ActivityController<ChatFrameActivity> controller;

	@Before
	public void setUp() throws Exception {
		LoginTestSupport.reset();
		LoginTestSupport.login("10001", "123456");
		// The tail goes once per uin for the whole process.
		ChatFrameActivity.noTailSentUins.clear();
	}

	@After
	public void tearDown() throws Exception {
		// A test that closed the last tab has already finished the window, so it is not finished
		// twice.
		if (controller != null && !controller.get().isFinishing()) {
			controller.get().finish();
		}
		IMClient.getInstance().logout(true);
	}

	ChatFrameActivity open(String extra, String uin) {
		Intent intent = new Intent(LoginTestSupport.app(), ChatFrameActivity.class).putExtra(extra, uin);
		controller = Robolectric.buildActivity(ChatFrameActivity.class, intent).setup();
		return controller.get();
	}

	/** Another account, signed in straight at the server. */
	static class Peer {
		final HttpContext context;

		Peer(String uin, String passwordMd5) throws Exception {
			// The peer signs in online with the password hash passed exactly as given.
			JSONObject r = new HttpContext().call("/login", "uin", uin, "password", passwordMd5, "status", "online");
			context = new HttpContext(uin, r.getString("session"));
			// This first poll drains events pending from before the test, so later polls return
			// only new messages.
			poll();
		}

		/** The contents of the messages from 10001 that came since the last poll. */
		List<String> poll() throws Exception {
			List<String> got = new ArrayList<String>();
			JSONArray events = context.call("/poll").getJSONArray("events");
			for (int i = 0; i < events.length(); i++) {
				JSONObject e = events.getJSONObject(i);
				// Only message events from 10001 are kept, each as its content array serialised to
				// JSON.
				if ("message".equals(e.getString("type")) && "10001".equals(e.getString("from"))) {
					got.add(e.getJSONArray("content").toString());
				}
			}
			return got;
		}

		List<String> waitForMessages() throws Exception {
			List<String> got = new ArrayList<String>();
			// The loop polls up to 100 times, 50 ms apart (about 5 s), and stops at the first
			// non-empty poll. It returns an empty list if nothing came.
			for (int i = 0; i < 100 && got.isEmpty(); i++) {
				Thread.sleep(50);
				got = poll();
			}
			return got;
		}
	}

	static final String TAIL = "[{\"text\":\"\\n—— 发自平板即时通讯\"}]";

	@Test
	public void textToAFriendReachesTheirAccountWithTheTailOnTheFirstMessageOnly() throws Exception {
		Peer hong = new Peer("10002", "e99a18c428cb38d5f260853678922e03");
		ChatFrameActivity chat = open(ChatFrameActivity.EXTRA_FRIEND_UIN, "10002");
		assertEquals("红红", ((TextView) chat.findViewById(R.id.chat_win_title)).getText().toString());

		chat.msgEditor.append("你好");
		chat.findViewById(R.id.btn_open_face_selector).performClick();
		assertEquals(View.VISIBLE, chat.faceGridPage.getVisibility());
		GridView faces = (GridView) ((ViewGroup) chat.findViewById(R.id.faceGridPageFlipper)).getChildAt(0);
		// Face 3 in the first grid page is sent as {"face":3} after the text. Picking a face hides
		// the grid.
		faces.performItemClick(faces.getAdapter().getView(3, null, faces), 3, 3);
		assertEquals(View.GONE, chat.faceGridPage.getVisibility());
		chat.findViewById(R.id.btn_send).performClick();
		// Only the first message to a uin carries the tail, as the last element.
		assertEquals("[[{\"text\":\"你好\"},{\"face\":3},{\"text\":\"\\n—— 发自平板即时通讯\"}]]",
				hong.waitForMessages().toString());
		// The editor is emptied once the message is sent.
		assertEquals("", chat.msgEditor.getText().toString());

		chat.msgEditor.setText("再见");
		chat.findViewById(R.id.btn_send).performClick();
		// The second message goes without the tail, and the window lists both sent rows.
		assertEquals("[[{\"text\":\"再见\"}]]", hong.waitForMessages().toString());
		assertEquals(2, chat.chatAdapter.getCount());
	}

	@Test
	public void tooLongOrOfflineTextIsRefused() throws Exception {
		Peer hong = new Peer("10002", "e99a18c428cb38d5f260853678922e03");
		ChatFrameActivity chat = open(ChatFrameActivity.EXTRA_FRIEND_UIN, "10002");
		// The tail counts against the 500 characters while it is still to be sent.
		chat.msgEditor.setText(new String(new char[490]).replace('\0', '字'));
		// The tail "\n—— 发自平板即时通讯" is 12 characters, so 490 + 12 = 502 exceeds the 500 limit and
		// the send is refused.
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(chat.getString(R.string.message_threshold), ShadowToast.getTextOfLatestToast());

		IMClient.getInstance().setImStatus(40);
		chat.msgEditor.setText("在吗");
		chat.findViewById(R.id.btn_send).performClick();
		// After setImStatus(40) the send is refused with the offline toast.
		assertEquals("您已经处于离线状态，不能进行当前操作，请上线后再次尝试。", ShadowToast.getTextOfLatestToast());
		// Neither refused send adds a row. The 300 ms sleep gives any stray message time to reach
		// the server before the empty poll.
		assertEquals(0, chat.chatAdapter.getCount());
		Thread.sleep(300);
		assertEquals("[]", hong.poll().toString());
	}

	@Test
	public void aMessageFromAnotherAccountOpensItsTabWithAnUnreadBadgeAndTabsSwitchAndClose() throws Exception {
		ChatFrameActivity chat = open(ChatFrameActivity.EXTRA_FRIEND_UIN, "10002");
		Peer gang = new Peer("10003", "c33367701511b4f6020ec61ded352059");
		gang.context.call("/send_msg", "kind", "buddy", "to", "10001", "content", "[{\"text\":\"在吗\"}]");
		// A message from a third account adds a second tab without switching to it.
		waitFor(() -> chat.chatFrame.getTabCount() == 2);
		MessageSession fromGang = chat.chatFrame.getComponent(1);
		assertEquals("10003", fromGang.uin);
		// The new tab's session counts one unread message, and the selection stays on the first
		// tab.
		assertEquals(1, fromGang.unRead);
		assertEquals(0, chat.chatFrame.getSelectedIndex());

		// Selecting the tab retitles the window, clears its unread count and shows its one
		// message.
		chat.chatFrame.getTabView(1).performClick();
		assertEquals("小刚", ((TextView) chat.findViewById(R.id.chat_win_title)).getText().toString());
		assertEquals(0, fromGang.unRead);
		assertEquals(1, chat.chatAdapter.getCount());

		// Closing a tab closes its session; closing the last one closes the window.
		chat.chatFrame.removeTab(1);
		// Removing tab 1 also drops the 10003 session from the message manager, and the window
		// falls back to the first chat.
		assertNull(ImManager.getMessageManager().findSession("10003"));
		assertEquals("红红", ((TextView) chat.findViewById(R.id.chat_win_title)).getText().toString());
		chat.chatFrame.removeTab(0);
		assertTrue(chat.isFinishing());
	}

	@Test
	public void historyShowsTheSentMessagesAndDeletes() throws Exception {
		ChatFrameActivity chat = open(ChatFrameActivity.EXTRA_FRIEND_UIN, "10002");
		chat.msgEditor.setText("记得带伞");
		chat.findViewById(R.id.btn_send).performClick();

		// Clearing the window keeps the history.
		chat.findViewById(R.id.btn_clear_chat).performClick();
		// The clear asks for confirmation first.
		clickPositive();
		assertEquals(0, chat.chatAdapter.getCount());

		// Opened a second time by touch, the page shows the rows again.
		chat.getWindow().getDecorView().getViewRootImpl().touchModeChanged(true);
		chat.chatListView.findViewById(R.id.chatwin_history_into_btn).performClick();
		layOut();
		chat.chatListView.findViewById(R.id.chatwin_history_into_btn).performClick();
		layOut();
		assertEquals(2, chat.mainFlipper.getDisplayedChild());
		assertEquals(1, chat.historyAdapter.getCount());
		View row = chat.historyAdapter.getView(0, null, chat.historyListView);
		// History keeps the text as it was sent, tail included.
		assertEquals("记得带伞\n—— 发自平板即时通讯",
				((TextView) row.findViewById(R.id.chatmsgContent)).getText().toString());

		Menu menu = new RoboMenu(chat);
		assertTrue(chat.onPrepareOptionsMenu(menu));
		// The item with id 3, once confirmed, empties the history list.
		chat.onOptionsItemSelected(menu.findItem(3));
		clickPositive();
		layOut();
		assertEquals(0, chat.historyAdapter.getCount());
	}

	static void layOut() {
		// The paused main looper advances 500 ms, running the tasks and layout passes due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
	}

	static void clickPositive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The picture drawn in the last row of the chat, or null while it shows as text. */
	static Drawable lastPicture(ChatFrameActivity chat) {
		// An empty chat returns null before getView is asked for a row.
		int last = chat.chatAdapter.getCount() - 1;
		if (last < 0) {
			return null;
		}
		TextView row = (TextView) chat.chatAdapter.getView(last, null, chat.chatListView).findViewById(R.id.chatmsgContent);
		// A picture row holds an ImageSpan in its content text, and the first span's drawable is
		// the picture.
		ImageSpan[] spans = ((Spanned) row.getText()).getSpans(0, row.getText().length(), ImageSpan.class);
		return spans.length == 0 ? null : spans[0].getDrawable();
	}

	@Test
	public void aPictureSentReachesTheFriendsChatRowAsThePicture() throws Exception {
		// 10002 is offline: the server keeps the message for its next login.
		new Peer("10002", "e99a18c428cb38d5f260853678922e03").context.call("/logout");
		File png = new File(LoginTestSupport.app().getCacheDir(), "sent.png");
		FileOutputStream out = new FileOutputStream(png);
		// A 40×30 PNG is written to the cache so its bounds can be checked on both sides.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent intent = new Intent(LoginTestSupport.app(), ChatFrameActivity.class)
				.putExtra(ChatFrameActivity.EXTRA_FRIEND_UIN, "10002").putExtra("isFastImageUpload", true)
				.putExtra("IMGPATH", png.getPath()).putExtra("IMGDATA", png.getPath());
		// The picture is uploaded with the same intent before the window is built from it. The
		// intent's extras point at the PNG for a fast image upload.
		UploadFileTask.uploadPicture(png, null, intent);
		controller = Robolectric.buildActivity(ChatFrameActivity.class, intent).setup();
		controller.get().findViewById(R.id.btn_send).performClick();
		// The sender's own row already draws the picture at 40×30.
		assertEquals(new Rect(0, 0, 40, 30), lastPicture(controller.get()).getBounds());
		controller.get().finish();

		// The same process signs in as 10002, and opening the chat with 10001 brings the kept
		// message in as a picture row.
		IMClient.getInstance().logout(true);
		LoginTestSupport.login("10002", "abc123");
		ChatFrameActivity chat = open(ChatFrameActivity.EXTRA_FRIEND_UIN, "10001");
		waitFor(() -> lastPicture(chat) != null);
		assertEquals(new Rect(0, 0, 40, 30), lastPicture(chat).getBounds());
	}

	@Test
	public void friendInfoAndGroupMembersComeFromTheServer() throws Exception {
		ChatFrameActivity chat = open(ChatFrameActivity.EXTRA_FRIEND_UIN, "10002");
		// The friend info page is flipper child 0. Nick and uin show at once, while the profile
		// fields arrive from the server later.
		chat.chatListView.findViewById(R.id.chatwin_finfo_into_btn).performClick();
		assertEquals(0, chat.mainFlipper.getDisplayedChild());
		assertEquals("红红(10002)", text(chat, R.id.t_chatwin_finfo_nick_uin));
		waitFor(() -> "小红".equals(text(chat, R.id.t_finfo_nick)));
		assertEquals("女", text(chat, R.id.textView_gender2));
		assertEquals("1991年8月3日", text(chat, R.id.textView_birthday2));
		// calculateAge takes {year, month counted from 1, day}. If today is day 15 of month 6, the
		// input is 30 years back, month 5, day 16, so the birthday has passed and the age is 30.
		assertEquals(30, chat.calculateAge(thirtiethBirthdayPassed()));
		chat.findViewById(R.id.chatwin_finfo_back_btn).performClick();
		assertEquals(1, chat.mainFlipper.getDisplayedChild());

		// newIntent goes to the window already open, and the manifest's single-task launch mode is
		// checked as well.
		controller.newIntent(new Intent(chat, ChatFrameActivity.class).putExtra(ChatFrameActivity.EXTRA_GROUP_UIN,
				"20001"));
		assertEquals("周末羽毛球群", text(chat, R.id.chat_win_title));
		// The window already open takes the next chat as a tab.
		assertEquals(2, chat.chatFrame.getTabCount());
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
				chat.getPackageManager().getActivityInfo(chat.getComponentName(), 0).launchMode);
		chat.chatListView.findViewById(R.id.chatwin_finfo_into_btn).performClick();
		assertEquals(chat.getString(R.string.group_member_title), text(chat, R.id.chat_win_finfo_title_text));
		// The group's two members load from the server. The row at index 1 shows the member with
		// the suffix text.
		waitFor(() -> chat.groupMemberView.getAdapter().getCount() == 2);
		View member = chat.groupMemberView.getAdapter().getView(1, null, chat.groupMemberView);
		assertEquals("红红（队长）(10002)", ((TextView) member).getText().toString());

		// A new discussion handed to the open window shows its members.
		controller.newIntent(new Intent(chat, ChatFrameActivity.class).putExtra(ChatFrameActivity.EXTRA_DISCUSS_UIN,
				"30001").putExtra("addMemberList", "小刚"));
		// The names in addMemberList head the explain text, followed by the
		// discuss_add_member_list_end string.
		assertEquals("小刚" + chat.getString(R.string.discuss_add_member_list_end), chat.explainText.getText().toString());
	}

	/** Born 30 years and a month less a day ago, the month counted from 1 as profiles give it. */
	static int[] thirtiethBirthdayPassed() {
		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -30);
		born.add(Calendar.MONTH, -1);
		born.add(Calendar.DATE, 1);
		// Calendar.MONTH counts from 0, hence the + 1.
		return new int[] { born.get(Calendar.YEAR), born.get(Calendar.MONTH) + 1, born.get(Calendar.DATE) };
	}

	static String text(ChatFrameActivity chat, int id) {
		return ((TextView) chat.findViewById(id)).getText().toString();
	}

	@Test
	public void contextMenuCopiesAMessageAndOpensAChatWithAGroupMember() throws Exception {
		ChatFrameActivity chat = open(ChatFrameActivity.EXTRA_GROUP_UIN, "20001");
		Peer hong = new Peer("10002", "e99a18c428cb38d5f260853678922e03");
		hong.context.call("/send_msg", "kind", "group", "to", "20001", "content", "[{\"text\":\"周六打球\"}]");
		// Two list children means the header and the peer's group message.
		waitFor(() -> chat.chatListView.getChildCount() == 2);

		chat.chatListView.showContextMenuForChild(chat.chatListView.getChildAt(1));
		// Item 0, once confirmed, copies the message text to the clipboard.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		clickPositive();
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("周六打球", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		chat.chatListView.showContextMenuForChild(chat.chatListView.getChildAt(1));
		// Item 1 opens a chat with the message's sender as a new selected tab, titled with the
		// group it came from.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(2, chat.chatFrame.getTabCount());
		assertEquals(1, chat.chatFrame.getSelectedIndex());
		assertEquals("红红（队长）-来自群：周末羽毛球群", text(chat, R.id.chat_win_title));
	}

	@Test
	public void groupMaskMenuItemFollowsTheStoredMask() throws Exception {
		ChatFrameActivity chat = open(ChatFrameActivity.EXTRA_GROUP_UIN, "20001");
		Menu menu = new RoboMenu(chat);
		// Item 0's title follows the stored mask. Selecting it stores 1 for 10001 and group 20001
		// in shared preferences, but not at once, hence the wait.
		chat.onPrepareOptionsMenu(menu);
		assertEquals("屏蔽群消息", menu.getItem(0).getTitle().toString());
		chat.onOptionsItemSelected(menu.getItem(0));
		GroupMaskData masks = ImManager.getContactManager().getGroupList().groupMaskData;
		waitFor(() -> masks.getSingleGroupMaskFromSp(chat, "10001", "20001") == 1);
		chat.onPrepareOptionsMenu(menu);
		assertEquals("接收群消息", menu.getItem(0).getTitle().toString());

		// The server keeps the group's messages from a masking member.
		Peer hong = new Peer("10002", "e99a18c428cb38d5f260853678922e03");
		hong.context.call("/send_msg", "kind", "group", "to", "20001", "content", "[{\"text\":\"有人吗\"}]");
		// The sleep and then idling give any delivered message time to post a row. While the mask
		// is set none appears.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, chat.chatAdapter.getCount());

		chat.onOptionsItemSelected(menu.getItem(0));
		// Selecting the item again stores 0.
		waitFor(() -> masks.getSingleGroupMaskFromSp(chat, "10001", "20001") == 0);
	}
}
