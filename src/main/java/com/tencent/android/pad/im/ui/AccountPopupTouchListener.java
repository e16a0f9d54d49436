/*
 * Touch handler for the whole account drop-down. A press that lands outside the account list's hit
 * rectangle closes the drop-down. It consumes every touch.
 */
package com.tencent.android.pad.im.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.xiaozhu.tencent.android.pad.R;

/**
 * A touch on the account drop-down outside its list closes the drop-down.
 */
class AccountPopupTouchListener implements View.OnTouchListener {
    private final RequestLoginActivity activity;
    private final View popupLayout;

    AccountPopupTouchListener(RequestLoginActivity activity, View popupLayout) {
        this.activity = activity;
        this.popupLayout = popupLayout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Rect list = new Rect();
        // getHitRect gives the list's bounds in its parent's coordinates, while the event's x and
        // y are relative to v, so the check matches when v is that parent.
        popupLayout.findViewById(R.id.account_list_view).getHitRect(list);
        // Only the initial press counts; moves and releases never close the drop-down.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !list.contains((int) event.getX(), (int) event.getY())) {
            activity.hideAccountSelector();
        }
        // Returning true consumes the touch, including a press inside the list.
        return true;
    }
}
