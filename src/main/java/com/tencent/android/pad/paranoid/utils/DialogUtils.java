package com.tencent.android.pad.paranoid.utils;

import android.app.Dialog;
import android.content.DialogInterface;

import com.tencent.qplus.log.Log;

import java.lang.reflect.Field;

public class DialogUtils
{
    /**
     * false keeps the dialog open when one of its buttons is clicked: the dialog's "showing" flag is
     * cleared, so the dismiss that follows the click does nothing. true restores it.
     */
    public static void setDialogClosable(DialogInterface dialog, boolean closable)
    {
        try
        {
            Field showing = Dialog.class.getDeclaredField("mShowing");
            showing.setAccessible(true);
            showing.set(dialog, closable);
        }
        catch (Exception e)
        {
            Log.e("DialogUtils", "setDialogClosable", e);
        }
    }

    /** Closes the dialog; with force, also one that setDialogClosable(false) keeps open. */
    public static void closeDialog(Dialog dialog, boolean force)
    {
        if (force)
            setDialogClosable(dialog, true);
        dialog.dismiss();
    }
}
