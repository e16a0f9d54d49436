/*
 * Opens the home page of the current session's buddy in a browser.
 */
package com.tencent.android.pad.im.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tencent.qplus.net.HostManager;
/** Opens the home page of the current buddy in the browser. */
class QzoneClickListener implements View.OnClickListener {
	final ChatFrameActivity activity;

	QzoneClickListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The uin is appended as a query, and the whole URL passes through HostManager.map before
		// it is parsed.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HostManager.map(ChatFrameActivity.HOME_URL + "?uin="
				+ activity.currentSession.uin)));
		try {
			// With no app to handle the link, the exception is swallowed and the tap does nothing.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
}
