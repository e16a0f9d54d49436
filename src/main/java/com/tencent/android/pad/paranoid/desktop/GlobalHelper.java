/*
 * Holds two app-wide flags set through plain setters; DialogUtils.onAppExit clears the foreground
 * flag when the app's last window closes.
 */
package com.tencent.android.pad.paranoid.desktop;

/**
 * App-wide state: whether one of the app's windows is in the foreground and whether the app is in
 * active use. One instance lives in {@link BaseDesktopApplication#globalHelper}.
 */
public class GlobalHelper
{
    private boolean foreground;

    private boolean active;

    public void setForeground(boolean foreground)
    {
        this.foreground = foreground;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }
}
