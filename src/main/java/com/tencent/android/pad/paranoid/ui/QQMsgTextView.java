/*
 * Chat-message text view that sets its inflated text again with the EDITABLE buffer type in the
 * constructor; with a plain buffer, TextView.getEditableText would return null.
 */
package com.tencent.android.pad.paranoid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of a chat message. Its text is kept as an Editable, so getEditableText() gives the
 * message with its spans (faces, pictures, file links).
 */
public class QQMsgTextView extends TextView {

	public QQMsgTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(getText(), BufferType.EDITABLE);
	}
}
