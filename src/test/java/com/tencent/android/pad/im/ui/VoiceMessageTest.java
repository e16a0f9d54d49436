package com.tencent.android.pad.im.ui;

import static com.tencent.android.pad.im.ui.LoginTestSupport.login;
import static com.tencent.android.pad.im.ui.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.im.utils.MessageBuilder;
import com.tencent.android.pad.paranoid.utils.PasswordEncoder;
import com.tencent.qplus.conn.HttpContext;
import com.tencent.qplus.data.MessageContent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A voice message sent to a friend. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest
{
    private HttpContext friend;

    @Before
    public void setUp() throws Exception
    {
        LoginTestSupport.reset();
        JSONObject r = new HttpContext().call("/login", "uin", "10002", "password", PasswordEncoder.md5("abc123"));
        friend = new HttpContext("10002", r.getString("session"));
        login("10001", "123456");
    }

    @After
    public void tearDown() throws Exception
    {
        IMClient.getInstance().logout(true);
    }

    /** The next message event in the friend's poll. */
    private JSONObject nextMessage() throws Exception
    {
        final JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            try
            {
                JSONArray events = friend.call("/poll").getJSONArray("events");
                for (int i = 0; i < events.length(); i++)
                    if ("message".equals(events.getJSONObject(i).getString("type")))
                        found[0] = events.getJSONObject(i);
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void voiceMessageReachesTheFriendAsVoiceWithTheTail() throws Exception
    {
        IMClient.getInstance().sendVoiceMessage(
                MessageBuilder.buildVoiceMessage(3, "/sdcard/pad/voice/1.amr", "\n尾巴", false, false, "10002", ""));

        MessageContent[] got = MessageBuilder.parseContents(nextMessage().getJSONArray("content"));
        MessageContent.MessageContentVoice voice = (MessageContent.MessageContentVoice) got[0];
        assertEquals("1.amr", voice.getFileName());
        assertEquals(3, voice.getSeconds());
        assertEquals("[语音]3秒", voice.getText());
        assertEquals("\n尾巴", ((MessageContent.MessageContentText) got[1]).getText());
    }
}
