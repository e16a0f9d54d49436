/*
 * Lets the user browse folders on external storage and either pick a file, whose path is returned
 * to the caller, or open a received file in a viewer. onCreate reads the isDownload extra, picks
 * the root folder and shows it. Each showFolder call rebuilds two lists in step: entries holds the
 * File for each row, and the adapter holds its label. A click, passed on by FileItemClickListener,
 * reaches open with a row position and uses it to read from entries.
 */
package com.tencent.android.pad.filetransfer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaozhu.tencent.android.pad.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists a folder of the SD card: folders first, then files, by name. A folder opens, ".." goes up.
 * Picking a file ends with its path as FILEPATH. With isDownload the received files' folder is
 * shown and a file opens in a viewer instead.
 */
public class FileBrowserActivity extends Activity {

	static final String PARENT = "..";

	/** Where received files are saved. */
	public static File getDownloadDir() {
		// A folder under external storage; onCreate creates it when it is the root to be shown.
		return new File(Environment.getExternalStorageDirectory(), "pad/recv");
	}

	/**
	 * Set once in onCreate from the isDownload extra. It decides both the root folder and what
	 * clicking a file does.
	 */
	boolean download;

	private File root;

	File folder;

	/**
	 * Row i of the list shows entries.get(i), so entries and the adapter are always filled
	 * together.
	 */
	final List<File> entries = new ArrayList<File>();

	private ArrayAdapter<String> adapter;

	private TextView pathText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_browser);
		download = getIntent().getBooleanExtra("isDownload", false);
		root = download ? getDownloadDir() : Environment.getExternalStorageDirectory();
		// Creating the root first means the received files' folder can be listed even before any
		// file has arrived.
		root.mkdirs();
		pathText = (TextView) findViewById(R.id.file_browser_path);
		ListView list = (ListView) findViewById(R.id.file_browser_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new FileItemClickListener(this));
		showFolder(root);
	}

	void showFolder(File dir) {
		folder = dir;
		entries.clear();
		adapter.clear();
		// Only below the root does ".." lead up, so the user can never browse above the root.
		if (!dir.equals(root)) {
			entries.add(dir.getParentFile());
			adapter.add(PARENT);
		}
		// listFiles returns null when the folder can't be read, which leaves only the ".." row.
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files, new FolderFirstComparator());
			for (File file : files) {
				entries.add(file);
				// Folders are marked with a trailing "/", so they can be told apart from files in
				// a plain text row.
				adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
			}
		}
		pathText.setText(dir.getAbsolutePath());
	}

	/** A click on the entry at position. */
	void open(int position) {
		File file = entries.get(position);
		// The ".." entry is the parent folder, so it opens here too.
		if (file.isDirectory()) {
			showFolder(file);
		} else if (download) {
			// The viewer is picked by the system from the file's URI; with no app that can open
			// the file, a toast is shown instead.
			Intent view = new Intent(Intent.ACTION_VIEW);
			view.setData(Uri.fromFile(file));
			try {
				startActivity(view);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有可以打开此文件的程序", Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent result = new Intent();
			// The caller reads the chosen file's absolute path from the FILEPATH extra.
			result.putExtra("FILEPATH", file.getAbsolutePath());
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
