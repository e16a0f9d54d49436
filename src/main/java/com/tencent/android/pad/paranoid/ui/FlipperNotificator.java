/*
 * Indicator view drawing a row of dots; bindFlipper links it to the flipper both ways, so the
 * flipper can invalidate it after a turn, and every draw reads the page count and shown page
 * straight from the flipper.
 */
package com.tencent.android.pad.paranoid.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page dots of a PageFlipper: one dot per page, the shown page's dot lit.
 */
public class FlipperNotificator extends View {

	private PageFlipper flipper;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlipperNotificator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindFlipper(PageFlipper flipper) {
		this.flipper = flipper;
		flipper.notificator = this;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (flipper == null) {
			return;
		}
		int count = flipper.getChildCount();
		// The radius is clamped to 2..4 px: a 6 px tall view gives 6/2 - 1 = 2, a 20 px one is
		// capped at 4.
		float radius = Math.max(2, Math.min(getHeight() / 2f - 1, 4));
		float step = radius * 4;
		// Centres the row: with 3 dots of radius 4 the step is 16, so the centres span 32 px and
		// the first one sits half of the leftover width in.
		float x = (getWidth() - step * (count - 1)) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == flipper.getDisplayedChild() ? Color.rgb(0x3a, 0x7b, 0xd5) : Color.LTGRAY);
			canvas.drawCircle(x + i * step, y, radius, paint);
		}
	}
}
