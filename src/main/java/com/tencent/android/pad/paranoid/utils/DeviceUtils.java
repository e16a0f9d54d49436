/*
 * Device capability checks; here only whether the platform reports any camera at all.
 */
package com.tencent.android.pad.paranoid.utils;

import android.hardware.Camera;

public class DeviceUtils {

	/** A device without a camera cannot take part in a video chat. */
	public static boolean isVideoUnsupported() {
		return Camera.getNumberOfCameras() == 0;
	}
}
