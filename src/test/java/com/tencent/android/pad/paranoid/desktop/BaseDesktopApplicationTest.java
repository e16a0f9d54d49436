/*
 * Robolectric tests of what the application's start-up leaves in static fields. These cover the
 * process flags, an empty log-file property, the host mapping to the local stub server, the
 * version name, the global helper and the device type. Each test runs under its own screen
 * qualifiers, so the device-type cases show the thresholds used: 1280x800 gives BIG_PAD, 1024x600
 * gives PAD, 600x1023 gives SMALL_PAD and 399 dp wide gives PHONE.
 */
package com.tencent.android.pad.paranoid.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.android.pad.paranoid.AppInfo;
import com.tencent.android.pad.paranoid.desktop.BaseDesktopApplication.DeviceType;
import com.tencent.qplus.net.HostManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BaseDesktopApplicationTest
{
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void startSetsProcessFlagsVersionHostsAndHelper()
    {
        // The application starts before each test, so these fields already hold its start-up
        // results without any call here.
        assertTrue(BaseDesktopApplication.isMainProcess);
        assertFalse(BaseDesktopApplication.isServiceProcess || BaseDesktopApplication.isWidgetProcess);
        assertEquals("", System.getProperty("com.tencent.qplus.logfile"));
        // Requests to the im.example host are directed to the local port 18080.
        assertEquals("127.0.0.1:18080", HostManager.getHost("im.example"));
        assertEquals("1.0", AppInfo.versionName);
        assertNotNull(BaseDesktopApplication.globalHelper);
        assertEquals(DeviceType.BIG_PAD, BaseDesktopApplication.deviceType);
    }

    @Test
    @Config(qualifiers = "w1024dp-h600dp-land")
    public void padNeeds600By1024()
    {
        assertEquals(DeviceType.PAD, BaseDesktopApplication.deviceType);
    }

    @Test
    @Config(qualifiers = "w600dp-h1023dp-port")
    public void oneDpShortOfPadIsSmallPad()
    {
        assertEquals(DeviceType.SMALL_PAD, BaseDesktopApplication.deviceType);
    }

    @Test
    @Config(qualifiers = "w399dp-h800dp")
    public void narrowScreenIsPhone()
    {
        assertEquals(DeviceType.PHONE, BaseDesktopApplication.deviceType);
    }
}
