/*
 * Subclass with only the constructor layout inflation calls, letting widget layouts name it in
 * place of the platform TextView.
 */
package com.tencent.android.pad.paranoid.skin;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The skinned TextView of the widgets: inflated from their layouts in place of android.widget.TextView.
 */
public class TextView extends android.widget.TextView
{
    public TextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
