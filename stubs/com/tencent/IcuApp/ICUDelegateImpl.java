// Stand-in for the video library (com.tencent.IcuApp): it says whether a video call is on and
// gives the intent that brings the call's screen back.
package com.tencent.IcuApp;

import android.content.Context;
import android.content.Intent;

public class ICUDelegateImpl
{
    private static ICUDelegateImpl instance;

    public static synchronized ICUDelegateImpl getInstance()
    {
        if (instance == null)
            instance = new ICUDelegateImpl();
        return instance;
    }

    public boolean isVideoChating()
    {
        return IcuPrepareActivity.running;
    }

    public Intent getBackVideoIntent(Context context)
    {
        Intent intent = new Intent(context, IcuPrepareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }
}
