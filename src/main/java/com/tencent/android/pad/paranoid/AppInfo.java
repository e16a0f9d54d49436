/*
 * Shares two static version strings across the app; both stay null until assigned.
 */
package com.tencent.android.pad.paranoid;

/**
 * The installed version, filled from the package info when the application starts.
 */
public class AppInfo
{
    /** versionCode as a string. */
    public static String VERSION;

    public static String versionName;
}
