/*
 * These Robolectric tests exercise the chat window's attachment features end to end: sending a
 * file, push-to-talk voice, receiving a file and a voice, and starting a video call. The user
 * 10001 signs in through LoginTestSupport. The buddy 10002 signs in directly at the server as
 * `friend`, so each test can act on both sides. What reaches the buddy is read back with
 * friendsEvent, which polls the friend's session and keeps every event it has seen. setUp clears
 * the FileTransferManager singleton's queue and session list, logs in the friend, logs in 10001
 * and then builds the window, so the list counts asserted below start from zero.
 */
package com.tencent.android.pad.im.ui;

import static com.tencent.android.pad.im.ui.LoginTestSupport.app;
import static com.tencent.android.pad.im.ui.LoginTestSupport.login;
import static com.tencent.android.pad.im.ui.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.IcuApp.IcuPrepareActivity;
import com.tencent.android.pad.filetransfer.FileBrowserActivity;
import com.tencent.android.pad.filetransfer.FileMessage;
import com.tencent.android.pad.filetransfer.FileSessionList;
import com.tencent.android.pad.filetransfer.FileTransferManager;
import com.tencent.android.pad.filetransfer.UploadFileTask;
import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.paranoid.utils.PasswordEncoder;
import com.tencent.qplus.conn.HttpContext;
import com.tencent.qplus.data.Message;
import com.tencent.qplus.data.MessageContent;
import com.xiaozhu.tencent.android.pad.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Files, voice and video from the chat window with buddy 10002. */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachmentsTest
{
    /**
     * The buddy's own server session. It polls for what 10001 sent and uploads or sends on the
     * buddy's behalf.
     */
    private HttpContext friend;

    private ChatFrameActivity chat;

    /**
     * Every event polled so far in this test. A later friendsEvent can still match an event that
     * an earlier poll already brought.
     */
    private final List<JSONObject> seen = new ArrayList<JSONObject>();

    @Before
    public void setUp() throws Exception
    {
        LoginTestSupport.reset();
        // The transfer manager outlives a single test, so its queue and sessions left over from an
        // earlier test are dropped here.
        FileTransferManager.getInstance().cancelAll();
        FileTransferManager.getInstance().getSessionList().getAll().clear();
        // The friend logs in before 10001 does, with the MD5 of its password.
        JSONObject r = new HttpContext().call("/login", "uin", "10002", "password", PasswordEncoder.md5("abc123"));
        friend = new HttpContext("10002", r.getString("session"));
        login("10001", "123456");
        // setup() drives the activity through create, start and resume, so its views and popups
        // exist before a test touches them.
        chat = Robolectric.buildActivity(ChatFrameActivity.class,
                new Intent().putExtra(ChatFrameActivity.EXTRA_FRIEND_UIN, "10002")).setup().get();
    }

    @After
    public void tearDown() throws Exception
    {
        IMClient.getInstance().logout(true);
    }

    private static void click(int button)
    {
        // The click is followed by idling the main looper, so work the button posted has run
        // before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File file(String name, int size) throws Exception
    {
        // The file is created in the app cache directory and filled with size zero bytes. Calling
        // this again with the same name overwrites the file.
        File f = new File(app().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    /** The friend's event of that type (and that file name, when given), once its poll brought it. */
    private JSONObject friendsEvent(final String type, final String name) throws Exception
    {
        // This one-element array lets the lambda hand the match back to this method.
        final JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            try
            {
                // Each waitFor attempt polls once and appends whatever arrived.
                JSONArray events = friend.call("/poll").getJSONArray("events");
                for (int i = 0; i < events.length(); i++)
                    seen.add(events.getJSONObject(i));
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
            // The whole of seen is rescanned on each attempt. The last matching event wins, and a
            // null name matches any name.
            for (JSONObject e : seen)
                if (type.equals(e.optString("type")) && (name == null || name.equals(e.optString("name"))))
                    found[0] = e;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void confirmedFileIsListedUploadedAndNotSentTwiceWhileWaiting() throws Exception
    {
        // A pipe holds the upload queue until it is written, so the file below waits its turn.
        File pipe = new File(app().getCacheDir(), "pipe");
        pipe.delete();
        // mkfifo makes a named pipe, and a reader opening it blocks until a writer opens it. The
        // upload task below therefore stalls on the pipe, which needs a mkfifo command on the
        // host.
        new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
        new UploadFileTask(app(), "10002", pipe, 0, new FileMessage("10001", "10002", true, 0, "pipe", 0, 0))
                .execute();
        File f = file("report.doc", 2000);
        chat.uploadFile(f);
        click(AlertDialog.BUTTON_POSITIVE);
        FileSessionList list = FileTransferManager.getInstance().getSessionList();
        assertEquals(1, list.getCount());
        FileMessage m = list.getSession(0);
        // While the pipe upload holds the queue, the confirmed file is listed once with waiting
        // progress.
        assertEquals(FileMessage.PROGRESS_WAITING, m.getProgress());
        chat.uploadFile(f);
        click(AlertDialog.BUTTON_POSITIVE);
        // Confirming the same file again only shows the already-uploading toast, and the list
        // stays at one entry.
        assertEquals("\"report.doc\"正在上传中,不能重复上传。", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());

        // Opening the pipe for writing and closing it at once gives the stalled reader
        // end-of-stream, which frees the queue for report.doc.
        new FileOutputStream(pipe).close();
        waitFor(() -> m.getState() == FileMessage.STATE_FINISHED);
        assertTrue(chat.fileTransferPopup.isShowing());
        assertEquals(View.VISIBLE, chat.fileTransferMgrButton.getVisibility());
        // The buddy's file event carries the 2000 bytes written above.
        assertEquals(2000, friendsEvent("file", "report.doc").getInt("size"));
    }

    @Test
    public void heldTalkButtonRecordsAndSendsTheVoiceAndItsFile() throws Exception
    {
        // Recording is only tried with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chat.findViewById(R.id.btn_chat_with_video).performClick();
        View talk = chat.pressToTalkButton;
        long t = SystemClock.uptimeMillis();
        // A quick tap records and sends nothing.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        // A second press, held in the pressed state and then long-clicked, starts the recorder.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        talk.setPressed(true);
        talk.performLongClick();
        assertTrue(chat.voiceRecorder.started);
        // Writing 700 known bytes into the recorder's file gives the upload a size to check on the
        // buddy's side.
        FileOutputStream out = new FileOutputStream(chat.voiceRecorder.getFilePath());
        out.write(new byte[700]);
        out.close();
        // After 1100 ms the release, stamped t + 1100, comes 1.1 s after the press, and the buddy
        // sees that as 1 second.
        Thread.sleep(1100);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 5, 5, 0));

        // The first content element of the buddy's message names the voice file. The file event
        // with that name has fileType 3.
        JSONObject voice = friendsEvent("message", null).getJSONArray("content").getJSONObject(0);
        assertEquals(1, voice.getInt("seconds"));
        JSONObject file = friendsEvent("file", voice.getString("voice"));
        assertEquals(3, file.getInt("fileType"));
        assertEquals(700, file.getInt("size"));
        // A tap on the row plays the recording.
        play(1, chat.voiceRecorder.getFilePath());
    }

    /** Taps the chat row at position (the header is 0): the voice file at path plays; the player knows no other. */
    private void play(int position, String path)
    {
        // ShadowMediaPlayer can only prepare sources it has info for. This registers a duration of
        // 1000 ms for this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        chat.chatListView.performItemClick(null, position, 0);
        assertTrue(chat.chatAdapter.isPlaying());
    }

    private static String upload(HttpContext from, String name, int type, byte[] data) throws Exception
    {
        // The data goes base64 with the URL-safe alphabet, always addressed to 10001, and the
        // server's fileId is returned.
        return from.call("/file/upload", "to", "10001", "name", name, "type", String.valueOf(type), "data",
                Base64.getUrlEncoder().encodeToString(data)).getString("fileId");
    }

    @Test
    public void aFileAndAVoiceFromTheFriendLandInTheReceivedFolderAndTheVoicePlays() throws Exception
    {
        // The buddy sends a type 0 file. It arrives as one received session, and isSending is
        // false for that session.
        upload(friend, "notes.txt", 0, "会议纪要".getBytes("UTF-8"));
        FileSessionList list = FileTransferManager.getInstance().getSessionList();
        waitFor(() -> list.getCount() == 1 && list.getSession(0).getState() == FileMessage.STATE_FINISHED);
        assertFalse(list.getSession(0).isSending());
        // The received file lands in the download directory under its own name, with its UTF-8
        // text intact.
        File notes = new File(FileBrowserActivity.getDownloadDir(), "notes.txt");
        assertEquals("会议纪要", new String(Files.readAllBytes(notes.toPath()), "UTF-8"));
        assertTrue(chat.fileTransferPopup.isShowing());
        assertEquals("已完成", ((TextView) chat.getTransferAdapter().getView(0, null, chat.chatListView)
                .findViewById(R.id.transfer_state)).getText().toString());
        ((ListView) chat.fileTransferPopup.getContentView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Tapping the transfer row starts an activity flagged with isDownload.
        assertTrue(shadowOf(chat).getNextStartedActivity().getBooleanExtra("isDownload", false));
        assertEquals("收到文件：notes.txt", ((MessageContent.MessageContentText) ((Message) chat.chatAdapter
                .getItem(0)).contents[0]).getText());

        // A type 3 upload followed by a message whose content names it by file name is how a voice
        // message arrives.
        upload(friend, "v1.amr", 3, new byte[] { 1, 2, 3 });
        friend.call("/send_msg", "kind", "buddy", "to", "10001", "content", "[{\"voice\":\"v1.amr\",\"seconds\":2}]");
        File voice = new File(FileBrowserActivity.getDownloadDir(), "v1.amr");
        // The wait lasts until both the 3-byte download and the second chat row exist.
        waitFor(() -> voice.length() == 3 && chat.chatAdapter.getCount() == 2);
        // The voice download adds no row to the transfer list.
        assertEquals(1, list.getCount());
        // Position 2 is the second message, because the header takes position 0.
        play(2, voice.getPath());
    }

    private static void network(int type)
    {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric reports a connected active network of the given type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void videoAsksForWifiThenWarnsOnceAndStarts()
    {
        View video = chat.findViewById(R.id.btn_video_chat);
        network(ConnectivityManager.TYPE_MOBILE);
        // On a mobile network the click asks first, and the positive button opens the Wi-Fi
        // settings.
        video.performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(chat).getNextStartedActivity().getAction());

        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi a warning shows, and dismissing it with the negative button still starts
        // IcuPrepareActivity for the buddy.
        video.performClick();
        click(AlertDialog.BUTTON_NEGATIVE);
        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(IcuPrepareActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("10002", call.getStringExtra(ChatFrameActivity.EXTRA_FRIEND_UIN));
        // The warning is not shown again.
        ShadowAlertDialog.reset();
        video.performClick();
        // After the reset, a null latest dialog proves the second click showed none.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(IcuPrepareActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
