/*
 * Process-wide startup for the app. `onCreate` publishes the instance, reads the version into
 * `AppInfo` and works out whether this is the service, widget or main process. It then sets up
 * logging and host lists, creates the `GlobalHelper`, starts `HostManager` and `TaskRunner`, and
 * classifies the screen size. The static fields are shared state for other classes;
 * `DesktopProvider`, for example, reads `deviceType` to pick its default workspace. The process
 * flags must be set before `initLogAndHosts`, which picks the log file name from them.
 */
package com.tencent.android.pad.paranoid.desktop;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.android.pad.paranoid.AppInfo;
import com.tencent.qplus.log.Log;
import com.tencent.qplus.net.HostManager;
import com.tencent.qplus.task.TaskRunner;
import com.xiaozhu.tencent.android.pad.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BaseDesktopApplication extends Application
{
    public static enum LoginState
    {
        UNLOGIN, LOGIN;
    }

    public static enum ExitType
    {
        LOGOUT, EXIT, LOGOUT_AND_EXIT;
    }

    public static enum DeviceType
    {

    	  PHONE,SMALL_PAD, PAD,BIG_PAD ;
    }

    /**
     * Computed once when the class loads, from the running platform's API level.
     */
    public static final boolean sdkAtLeast11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    public static final boolean sdkAtLeast13 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;

    public static final boolean sdkAtLeast14 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    public static GlobalHelper globalHelper;

    public static String pendingVersion;

    public static boolean isServiceProcess;

    public static boolean isWidgetProcess;

    public static boolean isMainProcess;

    /**
     * Stays `PHONE` until `adjustDeviceType` runs at the end of `onCreate`.
     */
    public static DeviceType deviceType = DeviceType.PHONE;

    public static BaseDesktopApplication instance;

    public static final String basePackage = "com.xiaozhu.tencent.android.pad";

    public static boolean enabled = true;

    public static LoginState loginState = LoginState.UNLOGIN;

    /**
     * Looks through the running processes for one named "<package>:service" and answers whether
     * its pid is this process's pid. It returns false when no such process is listed.
     */
    protected boolean isServiceProcessName()
    {
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        String serviceName = getPackageName() + ":service";
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo pi : am.getRunningAppProcesses())
            if (serviceName.equals(pi.processName))
                return pid == pi.pid;
        return false;
    }

    /**
     * Same check as `isServiceProcessName`, for the "<package>:widget" process.
     */
    protected boolean isWidgetProcessName()
    {
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        String widgetName = getPackageName() + ":widget";
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo pi : am.getRunningAppProcesses())
            if (widgetName.equals(pi.processName))
                return pid == pi.pid;
        return false;
    }

    @Override
    public Object getSystemService(String name)
    {
        return super.getSystemService(name);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;

        loadVersionInfo();
        // Both flags must be set before `initLogAndHosts`, which chooses the log file name from
        // them.
        isServiceProcess = isServiceProcessName();
        isWidgetProcess = isWidgetProcessName();
        // A process that is neither service nor widget counts as the main one; the flag is only
        // ever set to true here.
        if (!isServiceProcess && !isWidgetProcess)
        {
            isMainProcess = true;
        }
        initLogAndHosts();
        globalHelper = new GlobalHelper();
        Log.d("APP Process:", "isServiceProcess:" + isServiceProcess);
        Log.Startup.run();
        HostManager.init(this);
        TaskRunner.init();
        // Runs last, so code that reads `deviceType` earlier in `onCreate` sees `PHONE`.
        adjustDeviceType();
    }

    /**
     * Converts the screen size to dp and treats the shorter side as the width, then tests rising
     * thresholds. For example, 1280x800 px at density 1.0 gives 800x1280 dp, which is `BIG_PAD`.
     * 1024x600 px at density 1.0 gives `PAD`. 800x480 px at density 1.5 gives 320x533 dp, which is
     * `PHONE`.
     */
    private void adjustDeviceType()
    {
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = (int)(dm.widthPixels / dm.density);
        int height = (int)(dm.heightPixels / dm.density);
        // Swapping makes the result the same in portrait and landscape.
        if (height < width)
        {
            int tmp = width;
            width = height;
            height = tmp;
        }
        // Each tier needs both sides to pass; a 480x1280 dp screen passes this test but fails the
        // next on width, so it becomes `SMALL_PAD`.
        if ((width >= 400) && (height >= 682))
        {
            if ((width >= 600) && (height >= 1024))
            {
                if ((width >= 800) && (height >= 1280))
                {
                    Log.d("adjust", "lepad");
                    deviceType = DeviceType.BIG_PAD;
                    return;
                }
                Log.d("adjust", "big pad");
                deviceType = DeviceType.PAD;
                return;
            }
            Log.d("adjust", "small pad");
            deviceType = DeviceType.SMALL_PAD;
        }
        else
        {
            Log.d("adjust", "cell phone");
            deviceType = DeviceType.PHONE;
        }
    }

    /**
     * Empty and public, so it does nothing unless a subclass overrides it.
     */
    public void onLogoutHook()
    {
    }

    public void handleExit(ExitType kind)
    {
    }

    /**
     * `String.valueOf` turns a null `versionName` into the text "null" rather than leaving the
     * field null.
     */
    private void loadVersionInfo()
    {
        try
        {
            AppInfo.VERSION =String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            AppInfo.versionName = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            return;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // version fields keep their previous values
        }
    }

    private void initLogAndHosts()
    {
        // Both system properties are set before `Log.init`. The log file value is "service",
        // "widget", or an empty string for the main process.
        System.setProperty("com.tencent.qplus.debug", "true");
        String serviceName = "";

        if (isServiceProcess){
        	serviceName = "service";
        } else if (isWidgetProcess){
        	serviceName = "widget";
        }
        System.setProperty("com.tencent.qplus.logfile", serviceName);

        Log.init(this);

        try
        {
            // The hosts raw resource is read as a `Properties` file; an `IOException` is logged,
            // and startup carries on without calling `HostManager.loadHosts`.
            InputStream is = getResources().openRawResource(R.raw.hosts);
            Properties p = new Properties();
            p.load(is);
            HostManager.loadHosts(p);
        }
        catch (IOException e)
        {
            Log.error("Application", e);
        }
    }
}
