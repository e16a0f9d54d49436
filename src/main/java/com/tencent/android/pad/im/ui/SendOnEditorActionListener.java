/*
 * Sends the typed chat message when the soft keyboard's Send action fires; any other action
 * returns false, so the view's default handling runs.
 */
package com.tencent.android.pad.im.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qplus.log.Log;
import com.xiaozhu.tencent.android.pad.R;

class SendOnEditorActionListener implements TextView.OnEditorActionListener {
	SendOnEditorActionListener(ChatFrameActivity activity) {
		this.activity = activity;
	}
	  public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	  {
	    if (actionId == EditorInfo.IME_ACTION_SEND) {
	      try
	      {
	        activity.sendMessage();
	      }
	      catch (Exception e)
	      {
	        Log.e("Pandroid.ChatFrameActivity", "error on sendMessage:", e);
	        // A failure is logged and shown the same way as in SendOnKeyListener.
	        Toast.makeText(activity, R.string.send_message_fail, Toast.LENGTH_LONG).show();
	      }
	      // True is returned even after a failed send, so the Send action is consumed either way.
	      return true;
	    }
	    return false;
	  }
	  final ChatFrameActivity activity;
}
