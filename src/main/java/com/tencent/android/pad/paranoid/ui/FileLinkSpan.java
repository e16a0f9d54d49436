/*
 * Clickable span that carries a file's display name and path; a click hands the file to whichever
 * installed app views that kind of file.
 */
package com.tencent.android.pad.paranoid.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import java.io.File;

/**
 * The name of a sent or received file in a message; a click opens the file.
 */
public class FileLinkSpan extends ClickableSpan {
	private final String fileName;

	private final String filePath;

	public FileLinkSpan(String fileName, String filePath) {
		this.fileName = fileName;
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public void onClick(View widget) {
		File file = new File(filePath);
		// A file removed since the message was shown makes the click do nothing.
		if (!file.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.fromFile(file));
		// NEW_TASK lets the start succeed even when the view's context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// When no app can view the file, the exception is caught and ignored and the click has
			// no effect.
			widget.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
}
