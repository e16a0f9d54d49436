/*
 * Tab button that paints an unread badge over its normal radio-button drawing; setUnreadCount
 * stores the number and redraws only when it changes.
 */
package com.tencent.android.pad.paranoid.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A frame's tab button. An unread count above 0 is drawn as a red badge at the top right.
 */
public class FrameTab extends RadioButton {

	private int unreadCount;

	private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FrameTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		badgePaint.setColor(Color.RED);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(12);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
	}

	public void setUnreadCount(int count) {
		if (count != unreadCount) {
			unreadCount = count;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (unreadCount > 0) {
			// Sizes are raw pixels: a badge of radius 9 sits 2 px in from the top and right edges.
			float radius = 9;
			float cx = getWidth() - radius - 2;
			float cy = radius + 2;
			canvas.drawCircle(cx, cy, radius, badgePaint);
			// Counts above 99 show as 99+, so the label is at most three characters.
			String text = unreadCount > 99 ? "99+" : String.valueOf(unreadCount);
			// Subtracting half of ascent plus descent puts the text's vertical middle on cy;
			// ascent is negative, so the baseline lands below the centre.
			canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}
	}
}
