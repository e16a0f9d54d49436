/*
 * A one-button alert: the title is set when it is built and the message only by setUin, so setUin
 * must run before show for any text to appear.
 */
package com.tencent.android.pad.im.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.xiaozhu.tencent.android.pad.R;

/** Tells that the person of a chat is not a buddy, so messages reach them as a temporary session. */
public class StrangerMsgDialog extends AlertDialog {

	public StrangerMsgDialog(Context context) {
		super(context);
		setTitle(R.string.stranger_msg_title);
		// With a null listener, the OK button just closes the dialog.
		setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_ok), (DialogInterface.OnClickListener) null);
	}

	/** The person the dialog is about. */
	public void setUin(String uin) {
		setMessage(getContext().getString(R.string.stranger_msg_text, uin));
	}
}
