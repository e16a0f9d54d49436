/*
 * A base for widget screens. At create it takes DesktopActivity.current as host, but only when its
 * intent carries desktopHost true, which openWidget sets. Configuration changes pass from
 * onConfigurationChanged through onConfigChanged to onWidgetConfigurationChanged, the hook that
 * subclasses override. reportAction and setDisplayState write usage codes to the log.
 */
package com.tencent.android.pad.paranoid.desktop;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.tencent.qplus.log.Log;

/**
 * Base of the activities shown as desktop widgets. A widget opened from the desktop has it as
 * {@link #desktopHost}; one started alone has none.
 */
public class DesktopWidgetActivity extends Activity
{
    /**
     * DesktopActivity.openWidget writes this key, so both sides must use the same name.
     */
    static final String EXTRA_DESKTOP_HOST = "desktopHost";

    protected DesktopActivity desktopHost;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_DESKTOP_HOST, false))
        {
            // Read once at create. If that desktop is destroyed later, this field still points at
            // it, and its isAttached then returns false.
            desktopHost = DesktopActivity.current;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        onConfigChanged(newConfig);
    }

    public void onConfigChanged(Configuration newConfig)
    {
        onWidgetConfigurationChanged(newConfig);
    }

    /** Called when the screen configuration changes while the widget is shown. */
    public void onWidgetConfigurationChanged(Configuration newConfig)
    {
    }

    /** The button switches the widget between full screen and its normal window. */
    protected void setFullScreenButton(ImageButton button)
    {
        button.setOnClickListener(new FullScreenClickListener(this));
    }

    void toggleFullScreen()
    {
        // The XOR flips the fullscreen bit, and the mask limits setFlags to that bit: it is set
        // when clear and cleared when set.
        getWindow().setFlags(getWindow().getAttributes().flags ^ WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Usage report: the widget's action codes go to the log. */
    public void reportAction(short action)
    {
        Log.i("DesktopWidget", getClass().getSimpleName() + " action " + action);
    }

    /** Usage report of what the widget now shows. */
    public void setDisplayState(short state)
    {
        Log.i("DesktopWidget", getClass().getSimpleName() + " display state " + state);
    }
}
