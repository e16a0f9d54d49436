/*
 * Runs the activity's send and catches any Exception it throws. The error is logged under the chat
 * activity's tag and the send-failure string is shown as a long toast, so such an exception does
 * not leave the click handler.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;
import android.widget.Toast;

import com.tencent.qplus.log.Log;
import com.xiaozhu.tencent.android.pad.R;
/** The send button sends the draft; a failure is shown as a toast, as with the Enter key. */
class SendClickListener implements View.OnClickListener {
	final ChatFrameActivity activity;

	SendClickListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			activity.sendMessage();
		} catch (Exception e) {
			Log.e("Pandroid.ChatFrameActivity", "error on sendMessage:", e);
			Toast.makeText(activity, R.string.send_message_fail, Toast.LENGTH_LONG).show();
		}
	}
}
