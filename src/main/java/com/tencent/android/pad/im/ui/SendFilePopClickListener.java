/*
 * Builds one popup at construction and reuses it, so each click only toggles that same window
 * between shown and dismissed.
 */
package com.tencent.android.pad.im.ui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows the send-file popup (screenshot, picture folder, send file) under its button, or closes it
 * when it is open. A touch outside closes it too.
 */
class SendFilePopClickListener implements View.OnClickListener
{
    final ChatFrameActivity activity;

    private final PopupWindow popup;

    SendFilePopClickListener(ChatFrameActivity activity, View popupContent)
    {
        this.activity = activity;
        // The last argument makes the popup focusable, so it takes input while open.
        popup = new PopupWindow(popupContent, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Together with setOutsideTouchable, a background drawable lets a touch outside the popup
        // dismiss it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
    }

    public void onClick(View v)
    {
        // When closed, the popup is anchored just below the clicked view.
        if (popup.isShowing())
            popup.dismiss();
        else
            popup.showAsDropDown(v);
    }
}
