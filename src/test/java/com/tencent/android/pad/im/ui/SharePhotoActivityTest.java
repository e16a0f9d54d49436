/*
 * Tests the screen that shares a cached picture. The picture is named by a cache key in the
 * intent's "cache" extra and is looked up as a file in the application's cache directory.
 * Searching filters the friend list. Clicking a friend uploads the picture with progress shown in
 * a dialog, then finishes and opens that friend's chat with the image path, key and MD5. A key
 * with no file shows a failure toast and leaves the screen open. Each test logs in as 10001 first.
 */
package com.tencent.android.pad.im.ui;

import static com.tencent.android.pad.im.ui.LoginTestSupport.app;
import static com.tencent.android.pad.im.ui.LoginTestSupport.login;
import static com.tencent.android.pad.im.ui.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tencent.android.pad.im.client.IMClient;
import com.xiaozhu.tencent.android.pad.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Sharing a cached picture with a friend found by search. */
@RunWith(RobolectricTestRunner.class)
public class SharePhotoActivityTest
{
    @Before
    public void setUp() throws Exception
    {
        LoginTestSupport.reset();
        login("10001", "123456");
    }

    @After
    public void tearDown() throws Exception
    {
        IMClient.getInstance().logout(true);
    }

    /**
     * Only the key travels in the intent; the file itself has to be in the cache directory.
     */
    private static SharePhotoActivity open(String cacheKey)
    {
        return Robolectric.buildActivity(SharePhotoActivity.class, new Intent().putExtra("cache", cacheKey)).setup()
                .get();
    }

    @Test
    public void pictureGoesToTheChatOfTheFoundFriendAsAFastImage() throws Exception
    {
        FileOutputStream out = new FileOutputStream(new File(app().getCacheDir(), "shot1"));
        // The picture is 3000 zero bytes, which is enough to check sizes and keys later.
        out.write(new byte[3000]);
        out.close();
        SharePhotoActivity share = open("shot1");
        share.searchEditText.setText("红红");
        waitFor(() -> share.searchAdapter.getCount() == 1);
        // The clear button appears once the search field has text.
        assertEquals(View.VISIBLE, share.clearSearchButton.getVisibility());
        ListView list = (ListView) share.findViewById(R.id.list_view_searchfriend);
        // Clicking the first result starts the upload, and the screen finishes when the upload is
        // done.
        shadowOf(list).performItemClick(0);
        waitFor(share::isFinishing);

        Intent chat = shadowOf(share).getNextStartedActivity();
        assertEquals(ChatFrameActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", chat.getStringExtra(ChatFrameActivity.EXTRA_FRIEND_UIN));
        assertTrue(chat.getBooleanExtra("isFastImageUpload", false));
        // IMGPATH points to a file with the same 3000 bytes.
        assertEquals(3000, new File(chat.getStringExtra("IMGPATH")).length());
        // The server took the same bytes: its key is their MD5.
        assertEquals(chat.getStringExtra("MD5STR"), chat.getStringExtra("IMGKEY"));
        // The upload's progress reached the dialog.
        assertEquals(100, share.progressDialog.getProgress());
    }

    @Test
    public void noMatchShowsTheNoResultText() throws Exception
    {
        SharePhotoActivity share = open("shot1");
        // Before any search the list already holds friends, so the later drop to zero comes from
        // the filter.
        assertTrue(share.searchAdapter.getCount() > 0);
        share.searchEditText.setText("没有这个人");
        waitFor(() -> share.searchAdapter.getCount() == 0);
        assertEquals(View.VISIBLE, share.findViewById(R.id.no_result_view).getVisibility());
    }

    @Test
    public void missingCachedPictureIsToldAndTheWindowStays() throws Exception
    {
        // No file was written for this key.
        SharePhotoActivity share = open("gone");
        shadowOf((ListView) share.findViewById(R.id.list_view_searchfriend)).performItemClick(0);
        // The dialog closes when the share fails, and the failure toast follows.
        waitFor(() -> !share.progressDialog.isShowing());
        assertEquals("图片分享失败", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());
        assertNull(shadowOf(share).getNextStartedActivity());
    }
}
