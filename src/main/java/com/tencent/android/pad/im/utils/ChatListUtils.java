/*
 * Builds paired slide animations for a ViewFlipper page change; both move horizontally by whole
 * parent widths over 300 ms, with no vertical movement.
 */
package com.tencent.android.pad.im.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

public class ChatListUtils {

	private static final long FLIP_DURATION_MS = 300;

	/**
	 * Sets the flipper's animations for going from page fromChild to page toChild: a later page
	 * comes in from the right, an earlier one from the left.
	 */
	public static void setFlipAnimation(Context context, ViewFlipper flipper, int fromChild, int toChild) {
		// Equal pages count as forward. From page 0 to 2 the direction is 1: the new page slides
		// from +1 to 0 and the old one from 0 to -1; from 2 to 0 the movement is mirrored.
		float direction = toChild >= fromChild ? 1f : -1f;
		flipper.setInAnimation(slide(direction, 0f));
		flipper.setOutAnimation(slide(0f, -direction));
	}

	private static Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		animation.setDuration(FLIP_DURATION_MS);
		return animation;
	}
}
