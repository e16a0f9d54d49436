/*
 * Subclass that adds nothing but the two-argument constructor layout inflation calls, so widget
 * layouts can name this class in place of the platform one.
 */
package com.tencent.android.pad.paranoid.skin;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The skinned LinearLayout of the widgets: inflated from their layouts in place of android.widget.LinearLayout.
 */
public class LinearLayout extends android.widget.LinearLayout
{
    public LinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
