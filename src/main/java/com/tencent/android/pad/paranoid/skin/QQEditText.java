/*
 * Text field subclass that supplies only the constructor layout inflation needs; all its behaviour
 * comes from EditText.
 */
package com.tencent.android.pad.paranoid.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The skinned text field of the widgets (signature, city search).
 */
public class QQEditText extends EditText
{
    public QQEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
