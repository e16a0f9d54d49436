/*
 * Thin static helpers that make and show the stranger dialog. sendNotice sends a notice through
 * IMClient as a chat message of MessageBuilder.TYPE_SYSTEM, whose only part is a string resource
 * formatted with selfUin.
 */
package com.tencent.android.pad.im.widget;

import android.content.Context;

import com.tencent.android.pad.im.client.IMClient;
import com.tencent.android.pad.im.utils.MessageBuilder;
import com.tencent.qplus.data.ChatMessage;
import com.tencent.qplus.data.ImException;
import com.tencent.qplus.data.MessageContent;
import com.tencent.qplus.log.Log;
import com.xiaozhu.tencent.android.pad.R;

/** The stranger-message dialog and the notice that goes with it. */
public class StrangerMsgDialogs {

	public static StrangerMsgDialog create(Context context) {
		return new StrangerMsgDialog(context);
	}

	public static void show(StrangerMsgDialog dialog) {
		dialog.show();
	}

	/** Sends the person targetUin a system notice that selfUin, not yet a buddy, contacts them. */
	public static void sendNotice(Context context, String targetUin, String selfUin) {
		ChatMessage notice = new ChatMessage(0L, MessageBuilder.TYPE_SYSTEM, selfUin, targetUin, true,
				System.currentTimeMillis());
		notice.contents = new MessageContent[] { new MessageContent.MessageContentText(context.getString(
				R.string.stranger_notice, selfUin)) };
		// The send runs on the caller's thread; a failure is only logged, so the caller cannot
		// tell and nothing retries.
		try {
			IMClient.getInstance().sendMessage(notice);
		} catch (ImException e) {
			Log.error("StrangerMsgDialogs", e);
		}
	}
}
