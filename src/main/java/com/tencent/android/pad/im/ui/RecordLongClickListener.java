/*
 * Starts voice recording on a long press, relabelling the talk button and disabling the write
 * button.
 */
package com.tencent.android.pad.im.ui;

import android.view.View;

import com.tencent.android.pad.imservice.VoiceRecorder;

/**
 * A long press on "按住讲话" starts recording while online. The chat learns from the recorder when
 * it has really started or stopped; releasing the button stops it.
 */
class RecordLongClickListener implements View.OnLongClickListener
{
    final ChatFrameActivity activity;

    RecordLongClickListener(ChatFrameActivity activity)
    {
        this.activity = activity;
    }

    public boolean onLongClick(View v)
    {
        // When offline nothing changes, but the press is still consumed.
        if (activity.checkOnlineStatus())
        {
            activity.voiceRecorder = VoiceRecorder.getInstance();
            // The listener is set before startRecording, so the activity hears the recorder from
            // its start.
            activity.voiceRecorder.setRecordListener(activity);
            activity.pressToTalkButton.setText("松开结束");
            activity.writeButton.setClickable(false);
            activity.voiceRecorder.startRecording();
        }
        // True consumes the long press, so no click follows it.
        return true;
    }
}
