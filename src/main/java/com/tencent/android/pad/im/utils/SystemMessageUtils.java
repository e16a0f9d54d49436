/*
 * Adds notices that the app makes itself to the local message list through MessageManager, never
 * to the server: both public methods give the message one text part and hand it over.
 */
package com.tencent.android.pad.im.utils;

import com.tencent.android.pad.im.logic.MessageManager;
import com.tencent.android.pad.im.manager.ImManager;
import com.tencent.qplus.data.ChatMessage;
import com.tencent.qplus.data.GroupMessage;
import com.tencent.qplus.data.Message;
import com.tencent.qplus.data.MessageContent;

/** Notices the app itself puts into a chat: system messages and group tips. */
public class SystemMessageUtils {

	/** Puts the text, as a message of the given kind, into the open session with friendUin. */
	public static void addSystemMessage(String text, int kind, String friendUin) {
		ChatMessage message = new ChatMessage(0L, kind, ImManager.getSelfInfo().getUin(), friendUin, true,
				System.currentTimeMillis());
		add(message, text);
	}

	/** Puts the text, as the tip message, into the open session of the tip's group. */
	public static void addGroupTip(GroupMessage tip, String text) {
		add(tip, text);
	}

	private static void add(Message message, String text) {
		MessageManager messageManager = ImManager.getMessageManager();
		// With no message manager, as before a session is set up, the notice is dropped and the
		// message is left untouched.
		if (messageManager != null) {
			// Replaces any contents the tip already had.
			message.contents = new MessageContent[] { new MessageContent.MessageContentText(text) };
			messageManager.addMessage(message);
		}
	}
}
