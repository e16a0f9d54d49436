/*
 * Touch handler for the answer field that hides the result text whenever the field is touched.
 */
package com.tencent.android.pad.im.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Touching the answer field hides the last result ("答案错误"); the field still takes the touch.
 */
class AnswerTouchListener implements View.OnTouchListener
{
    final AddFriendActivity activity;

    private final EditText answerEdit;

    private final TextView answerResult;

    AnswerTouchListener(AddFriendActivity activity, EditText answerEdit, TextView answerResult)
    {
        this.activity = activity;
        this.answerEdit = answerEdit;
        this.answerResult = answerResult;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        answerResult.setVisibility(View.GONE);
        // Returning false leaves the touch unconsumed, so the field still gains focus and places
        // the cursor.
        return false;
    }
}
