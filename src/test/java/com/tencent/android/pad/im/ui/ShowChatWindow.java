package com.tencent.android.pad.im.ui;

import static com.tencent.android.pad.im.ui.LoginTestSupport.waitFor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.qplus.conn.HttpContext;
import com.xiaozhu.tencent.android.pad.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not part of the suite: logs in as 10001, opens the chat with 10002 from its start, sends a text
 * with a face, gets a reply and a message from 10003, and saves the window to target/chat.png.
 * Run: mvn -B -q test -Dtest=ShowChatWindow -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ShowChatWindow {

	@Test
	public void show() throws Exception {
		LoginTestSupport.reset();
		LoginTestSupport.login("10001", "123456");
		HttpContext hong = peer("10002", "e99a18c428cb38d5f260853678922e03");
		HttpContext gang = peer("10003", "c33367701511b4f6020ec61ded352059");

		Intent intent = new Intent(LoginTestSupport.app(), PendingChatActivity.class).putExtra(
				ChatFrameActivity.EXTRA_FRIEND_UIN, "10002");
		PendingChatActivity pending = Robolectric.buildActivity(PendingChatActivity.class, intent).setup().get();
		Intent started = org.robolectric.Shadows.shadowOf(pending).getNextStartedActivity();
		ChatFrameActivity chat = Robolectric.buildActivity(ChatFrameActivity.class, started).setup().get();

		chat.msgEditor.append("周末一起去爬山吗？");
		chat.insertFace(13, 0);
		chat.findViewById(R.id.btn_send).performClick();
		hong.call("/send_msg", "kind", "buddy", "to", "10001", "content",
				"[{\"text\":\"好呀，几点出发？\"},{\"face\":21}]");
		waitFor(() -> chat.chatAdapter.getCount() == 2);
		gang.call("/send_msg", "kind", "buddy", "to", "10001", "content", "[{\"text\":\"我也去！\"}]");
		waitFor(() -> chat.chatFrame.getTabCount() == 2);
		chat.msgEditor.setText("八点，地铁站见");

		View screen = chat.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/chat.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		chat.finish();
		IMClient.getInstance().logout(true);
	}

	static HttpContext peer(String uin, String passwordMd5) throws Exception {
		JSONObject r = new HttpContext().call("/login", "uin", uin, "password", passwordMd5, "status", "online");
		return new HttpContext(uin, r.getString("session"));
	}
}
