/*
 * LinearLayout holding contact entry views; clear() removes every child view at once, leaving an
 * empty panel that can be filled again.
 */
package com.tencent.android.pad.paranoid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A panel of contact entries; clear() empties it when the user logs out.
 */
public class ContactPanel extends LinearLayout
{
    public ContactPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void clear()
    {
        removeAllViews();
    }
}
