/*
 * Checks CameraActivity's controls under Robolectric by sending raw touch events. It covers the
 * rotate buttons and the gallery pick button, which works only when the camera is opened from the
 * chat.
 */
package com.tencent.android.pad.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.xiaozhu.tencent.android.pad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	/**
	 * The chat opens the camera with GETPHOTO set to "1". Without that extra the activity runs in
	 * its other mode.
	 */
	private static CameraActivity open(boolean fromChat) {
		Intent intent = new Intent();
		if (fromChat) {
			intent.putExtra("GETPHOTO", "1");
		}
		return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
	}

	/**
	 * Sends a down event and then an up event 50 ms later at (5,5), which makes one full press for
	 * buttons that react to touch events.
	 */
	private static void press(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void rotateButtonsTurnByQuartersAndWrap() {
		CameraActivity camera = open(true);
		View left = camera.findViewById(R.id.camera_left);
		View right = camera.findViewById(R.id.camera_right);
		press(left);
		// rotation moves in 90-degree steps modulo 360. Left from 0 gives 270, and right from 270
		// returns to 0. Three rights from 0 give 90, 180 and 270, and one more wraps to 0.
		assertEquals(270, camera.rotation);
		press(right);
		assertEquals(0, camera.rotation);
		press(right);
		press(right);
		press(right);
		assertEquals(270, camera.rotation);
		press(right);
		assertEquals(0, camera.rotation);
	}

	@Test
	public void pickButtonPicksFromGalleryOnlyForTheChat() {
		CameraActivity camera = open(true);
		press(camera.findViewById(R.id.camera_pick));
		ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// From the chat, pick asks for any image type with request code 2.
		assertEquals(2, pick.requestCode);

		CameraActivity other = open(false);
		press(other.findViewById(R.id.camera_pick));
		// Opened without GETPHOTO, pick is expected to finish the activity instead of opening the
		// gallery.
		assertTrue(other.isFinishing());
	}
}
