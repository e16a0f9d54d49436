package com.tencent.android.pad.im.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.tencent.qplus.log.Log;
import com.xiaozhu.tencent.android.pad.R;

class SendOnKeyListener implements android.view.View.OnKeyListener {
	SendOnKeyListener(ChatFrameActivity chatframeactivity1) {
		activity = chatframeactivity1;
	}

	public boolean onKey(View view, int i, KeyEvent keyevent) {

		if (i == KeyEvent.KEYCODE_ENTER) {
			// The send runs only on ACTION_UP. Enter is consumed for both down and up, so it never
			// reaches the editor.
			if (keyevent.getAction() == KeyEvent.ACTION_UP)
				try {
					activity.sendMessage();
				} catch (Exception e) {
					Log.e("Pandroid.ChatFrameActivity",
							"error on sendMessage:", e);
					// 1 is Toast.LENGTH_LONG.
					Toast.makeText(activity, R.string.send_message_fail, 1)
							.show();
				}
			return true;
		} 
		return false;
	}

	final ChatFrameActivity activity;

}
