/*
 * Exercises file sending against StubServer. setUp resets the shared FileTransferManager singleton
 * and records every listener callback in events. send queues an UploadFileTask whose outcome lands
 * in results. Uploads report back through the main looper, so the tests poll with waitFor, which
 * idles the Robolectric main looper between checks. One test also sends a gallery picture through
 * CameraActivity and compares the key the server returns.
 */
package com.tencent.android.pad.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.android.pad.im.ui.CameraActivity;
import com.tencent.qplus.conn.HttpContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Sending a file to a friend: the transfer list and the upload to the server. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest
{
    /**
     * Listener callbacks in arrival order, for example "added notes.txt" then "removed notes.txt".
     */
    private final List<String> events = new ArrayList<String>();

    /**
     * One entry per finished upload: true on success, false on failure.
     */
    private final List<Boolean> results = new ArrayList<Boolean>();

    private FileTransferManager manager;

    @Before
    public void setUp() throws Exception
    {
        StubServer.start();
        manager = FileTransferManager.getInstance();
        // The manager is a singleton shared by all tests, so queued transfers and old sessions are
        // cleared before each test.
        manager.cancelAll();
        manager.getSessionList().getAll().clear();
        manager.addListener(new FileTransferManager.TransferListener()
        {
            public void onTransferListChanged()
            {
                events.add("changed");
            }

            public void onFileSessionRemoved(FileMessage m)
            {
                events.add("removed " + m.getFileName());
            }

            public void onFileSessionAdded(FileMessage m)
            {
                events.add("added " + m.getFileName());
            }

            public void onTransferQueueUpdated()
            {
                events.add("queue");
            }
        });
    }

    private static HttpContext login(String uin, String passwordMd5) throws Exception
    {
        // Posts the login form and builds an HttpContext from the session found under
        // result.session in the reply.
        JSONObject r = new JSONObject(HttpContext.post(HttpContext.IM_SERVER + "/login", "uin=" + uin + "&password="
                + passwordMd5)).getJSONObject("result");
        return new HttpContext(uin, r.getString("session"));
    }

    private static File file(String name, int size) throws Exception
    {
        // Writes size zero-valued bytes to a file in the app cache directory.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    private FileMessage send(String to, File f)
    {
        // The sender 10001 matches the account the tests log in as. The message is added to the
        // session list before the task starts, so the tests can watch it leave.
        FileMessage m = new FileMessage("10001", to, true, FileMessage.newSessionId(), f.getName(), 0, 0);
        m.setFilePath(f.getAbsolutePath());
        m.setProgress(0);
        manager.getSessionList().add(m);
        UploadFileTask task = new UploadFileTask(RuntimeEnvironment.getApplication(), to, f, 0, m);
        task.setCallback(new UploadFileTask.UploadCallback()
        {
            public void onUploadFinished(FileMessage fileMessage, boolean success)
            {
                results.add(success);
            }
        });
        task.execute();
        return m;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Polls every 20 ms for up to 10 s, and each round idles the main looper so posted
        // callbacks run. For example, a condition that turns true after 300 ms passes after about
        // 15 rounds.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean();)
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pictureFromTheGalleryIsUploadedForTheChat() throws Exception
    {
        ImManager.setup(null, login("10001", "e10adc3949ba59abbe56e057f20f883e"), null, null, null, null);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra("GETPHOTO", "1")).setup().get();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        camera.startActivityForResult(pick, 2);
        // Delivers the picked file as if the gallery had answered request code 2.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        // The server took the same bytes: its key is their MD5.
        assertEquals(result.getStringExtra("MD5STR"), result.getStringExtra("IMGKEY"));
        assertEquals("18080", result.getStringExtra("IMGSPORT"));
    }

    @Test
    public void failedUploadLeavesTheListSoTheFileCanBeSentAgain() throws Exception
    {
        // A session the server does not know makes the upload fail.
        ImManager.setup(null, new HttpContext("10001", "no-such-session"), null, null, null, null);
        FileMessage m = send("10002", file("notes.txt", 10));
        waitFor(() -> !results.isEmpty());

        assertEquals(Boolean.FALSE, results.get(0));
        // A failed upload is expected to empty the session list, fire "removed" for the file, and
        // never reach STATE_FINISHED.
        assertEquals(0, manager.getSessionList().getCount());
        assertTrue(events.contains("removed notes.txt"));
        assertFalse(m.getState() == FileMessage.STATE_FINISHED);
    }

    @Test
    public void cancelAllDropsWaitingUploadsWithoutResults() throws Exception
    {
        ImManager.setup(null, login("10001", "e10adc3949ba59abbe56e057f20f883e"), null, null, null, null);
        // The test expects cancelAll to drop both uploads before either one reports a result.
        send("10002", file("a.bin", 50000));
        send("10002", file("b.bin", 50000));
        manager.cancelAll();
        // Gives upload threads time to post callbacks, then runs them, so any stray result would
        // appear in results.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, manager.getSessionList().getCount());
        assertTrue(results.isEmpty());
    }
}
