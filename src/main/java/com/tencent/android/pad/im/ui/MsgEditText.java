/*
 * An EditText for the chat editor with the two-argument constructor that layout inflation calls;
 * it adds no behaviour.
 */
package com.tencent.android.pad.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat window's message editor; faces and pictures are inserted into it as image spans.
 */
public class MsgEditText extends EditText {

	public MsgEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
