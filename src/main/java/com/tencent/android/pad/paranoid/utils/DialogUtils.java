/*
 * Static helpers built on a few system services: InputMethodManager for the soft keyboard,
 * ConnectivityManager for the network checks, which all go through activeNetwork, and reflection
 * into platform Dialog and Activity fields for keeping dialogs open and dismissing managed ones.
 * The exit helpers reach the application through the static BaseDesktopApplication.instance and
 * globalHelper, so the application must have been created first.
 */
package com.tencent.android.pad.paranoid.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication;
import com.tencent.qplus.log.Log;
import java.lang.reflect.Field;

/**
 * Helpers for dialogs, the soft keyboard, the network and starting screens.
 */
public class DialogUtils
{

    /**
     * Hands the exit to the application.
     */
    public static void exitApplication()
    {
        // Passes the EXIT type; what shuts down is decided by handleExit.
        BaseDesktopApplication.instance.handleExit(BaseDesktopApplication.ExitType.EXIT);
    }

    /**
     * Hides the soft keyboard of the activity's focused view.
     */
    public static void hideSoftInput(Activity activity)
    {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focus != null)
        {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean isNetworkAvailable(Context context)
    {
        NetworkInfo info = activeNetwork(context);
        // An active network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * True when the active network goes through the CMWAP access point.
     */
    public static boolean isCmwap(Context context)
    {
        NetworkInfo info = activeNetwork(context);
        // The access point name comes from getExtraInfo, which may be null; calling
        // equalsIgnoreCase on the literal copes with that.
        return info != null && "cmwap".equalsIgnoreCase(info.getExtraInfo());
    }

    /**
     * True when the active network goes through the 3GWAP access point.
     */
    public static boolean is3gwap(Context context)
    {
        NetworkInfo info = activeNetwork(context);
        return info != null && "3gwap".equalsIgnoreCase(info.getExtraInfo());
    }

    private static NetworkInfo activeNetwork(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the device has no active network; every caller checks for that.
        return cm.getActiveNetworkInfo();
    }

    /**
     * Starts a screen; from outside an activity it starts in a new task.
     */
    public static void launchActivity(Context context, Intent intent)
    {
        // Starting from a non-activity context such as a service or the application needs
        // FLAG_ACTIVITY_NEW_TASK, or the platform throws; the flag is added to the caller's own
        // intent object.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * false keeps the dialog open when one of its buttons is clicked: the dialog's "showing" flag is
     * cleared, so the dismiss that follows the click does nothing. true restores it.
     */
    public static void setDialogClosable(DialogInterface dialog, boolean closable)
    {
        try
        {
            // mShowing is a private field of the platform Dialog; if the lookup or the write
            // fails, the exception is only logged and the dialog keeps its current state.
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

    /** Dismisses the dialogs the activity shows through showDialog. */
    public static void dismissDialogs(Activity activity)
    {
        try
        {
            // mManagedDialogs is the Activity's private map of dialogs created through showDialog;
            // it is null until the first such dialog, which the loop condition covers.
            Field managed = Activity.class.getDeclaredField("mManagedDialogs");
            managed.setAccessible(true);
            android.util.SparseArray<?> dialogs = (android.util.SparseArray<?>) managed.get(activity);
            for (int i = 0; dialogs != null && i < dialogs.size(); i++)
            {
                // Each entry is a holder object; its private mDialog field is read by name from
                // the entry's own class.
                Field field = dialogs.valueAt(i).getClass().getDeclaredField("mDialog");
                field.setAccessible(true);
                Dialog dialog = (Dialog) field.get(dialogs.valueAt(i));
                // A dialog that is already closed is left alone.
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        }
        catch (Exception e)
        {
            // A reflection failure ends the loop at that entry; dialogs dismissed before it stay
            // dismissed.
            Log.e("DialogUtils", "dismissDialogs", e);
        }
    }

    /**
     * True when the activity's window reaches into the right half of the screen, so that a popup
     * beside its right edge opens towards the left.
     */
    public static boolean shouldDropLeft(Activity activity)
    {
        View window = activity.getWindow().getDecorView();
        int[] xy = new int[2];
        window.getLocationOnScreen(xy);
        // Example: on a 1280 px wide screen, a window at x 500 and 300 px wide ends at 800, past
        // 640, so the popup drops left.
        return xy[0] + window.getWidth() > activity.getResources().getDisplayMetrics().widthPixels / 2;
    }

    /** True unless the active network is Wi-Fi (also with no network at all). */
    public static boolean isNotWifi(Context context)
    {
        NetworkInfo info = activeNetwork(context);
        // Mobile data, Ethernet and the no-network case all count as not Wi-Fi.
        return info == null || info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    /** The file path of a content URI (its DATA column), or null when it has none. */
    public static String getPathFromUri(Uri uri, Context context)
    {
        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null,
                null, null);
        if (cursor == null)
            return null;
        try
        {
            // Only the first row is read; a URI that matches no row gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
        finally
        {
            // Closing in finally releases the cursor even when reading the column throws.
            cursor.close();
        }
    }

    /** Hides the soft keyboard that the view brought up; with no view there is none. */
    public static void hideSoftInput(Activity activity, View view)
    {
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Unlike the one-argument version, flags 0 does not spare a keyboard shown with
            // SHOW_FORCED.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** True while a view of the app has the soft keyboard. */
    public static boolean isSoftInputShown(Activity activity)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }

    /** The app's last window has closed: none of its windows is in the foreground any more. */
    public static void onAppExit()
    {
        // Only the foreground flag changes; the helper's active flag keeps its value.
        BaseDesktopApplication.globalHelper.setForeground(false);
    }
}
