/*
 * Shows the exception's message as a short toast, using the given view only for its context.
 */
package com.tencent.android.pad.im.utils;

import android.view.View;
import android.widget.Toast;

import com.tencent.qplus.data.ImException;

/**
 * Tells the user that an IM request failed, over the view it came from.
 */
public class ErrorNotifier
{
    public static void show(View view, ImException e)
    {
        Toast.makeText(view.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
