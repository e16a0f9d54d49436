/*
 * Both constructors force horizontal orientation after the superclass has read its attributes, so
 * an orientation set in XML is overridden and the buttons always sit in one row.
 */
package com.tencent.android.pad.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A radio group that lays its buttons out in one row, for a HorizontalScrollView.
 */
public class ScrollRadioGroup extends RadioGroup {

	public ScrollRadioGroup(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public ScrollRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
}
