/*
 * Plain ImageView subclass carrying only the constructor layout inflation calls.
 */
package com.tencent.android.pad.paranoid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The image view that shows contact faces. */
public class URLImageView extends ImageView {

	public URLImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
