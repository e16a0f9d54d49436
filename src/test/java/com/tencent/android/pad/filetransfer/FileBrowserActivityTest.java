/*
 * Drives FileBrowserActivity under Robolectric by clicking list rows by their text. It checks
 * folder navigation, the result returned for a picked file, and the download mode. Empty files are
 * created on the emulated external storage so the browser lists real entries.
 */
package com.tencent.android.pad.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaozhu.tencent.android.pad.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {

	/**
	 * Creates an empty file, making its directory first; an existing file is truncated to zero
	 * bytes.
	 */
	private static File touch(File dir, String name) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		new FileOutputStream(file).close();
		return file;
	}

	/**
	 * Clicks the row whose adapter item equals name. If no row matches, it throws an
	 * AssertionError carrying the name, so a missing entry fails the test clearly.
	 */
	private static void click(FileBrowserActivity browser, String name) {
		ListView list = (ListView) browser.findViewById(R.id.file_browser_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void pickingAFileReturnsItsPath() throws IOException {
		File sd = Environment.getExternalStorageDirectory();
		File picked = touch(new File(sd, "docs"), "b.txt");
		touch(new File(sd, "docs"), "A.txt");
		FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, new Intent()).setup().get();
		// Folders are expected to be listed with a trailing slash, so "docs/" is the entry that
		// opens the folder.
		click(browser, "docs/");
		ListView list = (ListView) browser.findViewById(R.id.file_browser_list);
		// Inside a folder the parent entry ".." comes first, and A.txt is expected before b.txt.
		assertEquals("..", list.getAdapter().getItem(0));
		assertEquals("A.txt", list.getAdapter().getItem(1));
		click(browser, "..");
		// Going up shows the storage root's absolute path in the path label.
		assertEquals(sd.getAbsolutePath(), ((TextView) browser.findViewById(R.id.file_browser_path)).getText());
		click(browser, "docs/");
		click(browser, "b.txt");
		// Picking a file finishes the activity with RESULT_OK and puts the file's absolute path in
		// the FILEPATH extra.
		assertTrue(browser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		assertEquals(picked.getAbsolutePath(), shadowOf(browser).getResultIntent().getStringExtra("FILEPATH"));
	}

	@Test
	public void downloadModeOpensReceivedFiles() throws IOException {
		// With isDownload set, the browser lists getDownloadDir, so the one received file is the
		// only row.
		File received = touch(FileBrowserActivity.getDownloadDir(), "photo.jpg");
		FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class,
				new Intent().putExtra("isDownload", true)).setup().get();
		ListView list = (ListView) browser.findViewById(R.id.file_browser_list);
		assertEquals(1, list.getAdapter().getCount());
		click(browser, "photo.jpg");
		// In this mode a pick opens the file with ACTION_VIEW instead of finishing.
		assertFalse(browser.isFinishing());
		Intent view = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(received.getAbsolutePath(), view.getData().getPath());
	}
}
