package com.tencent.android.pad.im.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qplus.log.Log;
import com.xiaozhu.tencent.android.pad.R;

class SendOnEditorActionListener implements android.widget.TextView.OnEditorActionListener {
	SendOnEditorActionListener(ChatFrameActivity chatframeactivity1) {
		activity = chatframeactivity1;
	}
	  public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
	  {
	    // Only the IME send action is consumed. Other actions return false and keep their default
	    // handling.
	    if (i == EditorInfo.IME_ACTION_SEND) {
	      try
	      {
	        activity.sendMessage();
	      }
	      catch (Exception localException)
	      {
	        Log.e("Pandroid.ChatFrameActivity", "error on sendMessage:", localException);
	        // 1 is Toast.LENGTH_LONG. A failure is logged and shown the same way as in
	        // SendOnKeyListener.
	        Toast.makeText(activity, R.string.send_message_fail, 1).show();
	      }
	      return true;
	    }
	    return false;
	  }
	  final ChatFrameActivity activity;
}
