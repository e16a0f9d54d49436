/*
 * A linear layout for one message row. Its tag, an ItemTag set by ChatMessageAdapter.bindRow,
 * gives the sender's uin.
 */
package com.tencent.android.pad.display.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of the chat and history lists (layout chat_msg_item). Its tag is an ItemTag naming the
 * message's sender.
 */
public class MessageItemView extends LinearLayout {

	public MessageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static class ItemTag {
		/** The sender's uin. */
		public String uin;
	}
}
