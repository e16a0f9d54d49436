/*
 * Passes a click on a row of the file list to the activity's open method, using the row position.
 */
package com.tencent.android.pad.filetransfer;

import android.view.View;
import android.widget.AdapterView;

class FileItemClickListener implements AdapterView.OnItemClickListener {
	final FileBrowserActivity activity;

	FileItemClickListener(FileBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.open(position);
	}
}
