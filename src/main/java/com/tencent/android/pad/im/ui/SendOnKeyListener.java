/*
 * Sends the chat message when Enter is released and consumes every Enter event; other keys return
 * false and pass through.
 */
package com.tencent.android.pad.im.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.tencent.qplus.log.Log;
import com.xiaozhu.tencent.android.pad.R;

class SendOnKeyListener implements View.OnKeyListener {
	SendOnKeyListener(ChatFrameActivity activity) {
		this.activity = activity;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// Sending only on ACTION_UP means one key press sends once, not on both down and up.
			if (event.getAction() == KeyEvent.ACTION_UP)
				try {
					activity.sendMessage();
				} catch (Exception e) {
					Log.e("Pandroid.ChatFrameActivity",
							"error on sendMessage:", e);
					Toast.makeText(activity, R.string.send_message_fail, Toast.LENGTH_LONG)
							.show();
				}
			// Both the down and up events are consumed, so the view's own Enter handling never
			// runs.
			return true;
		} 
		return false;
	}

	final ChatFrameActivity activity;

}
