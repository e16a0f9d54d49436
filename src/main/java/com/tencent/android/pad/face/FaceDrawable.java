/*
 * Draws a contact's face bitmap scaled to its bounds, then the status marks over it. The status
 * and client type start as online and 0, and each setter asks for a redraw. The mark size follows
 * the bounds, so one bitmap can be drawn at any size.
 */
package com.tencent.android.pad.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A contact's face with its online status and client type. Status as the IM client reports it:
 * 100 online (green dot), 101 away (yellow dot), 102 hidden (grey dot); below 100 the contact is
 * not online and the face is drawn grey. A client type other than 0 (unknown) and 1 (computer)
 * is a phone or pad, marked with a small blue bar at the bottom left.
 */
public class FaceDrawable extends Drawable {

	public static final int STATUS_ONLINE = 100;
	public static final int STATUS_AWAY = 101;
	public static final int STATUS_HIDDEN = 102;

	public static final int CLIENT_PC = 1;

	private final Bitmap face;

	/**
	 * Starts at online, so a face whose status is never set draws in color with a green dot.
	 */
	private int onlineStatus = STATUS_ONLINE;

	/**
	 * Starts at 0, so no client bar is drawn until a type is set.
	 */
	private int clientType;

	private final Paint facePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final ColorMatrixColorFilter greyFilter;

	public FaceDrawable(Bitmap face) {
		this.face = face;
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 takes out all color, which is what draws an offline face grey.
		matrix.setSaturation(0);
		greyFilter = new ColorMatrixColorFilter(matrix);
	}

	public void setOnlineStatus(int status) {
		onlineStatus = status;
		invalidateSelf();
	}

	public void setClientType(int type) {
		clientType = type;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// The filter is chosen again on every draw, from the current status.
		facePaint.setColorFilter(onlineStatus < STATUS_ONLINE ? greyFilter : null);
		canvas.drawBitmap(face, null, bounds, facePaint);
		// Marks are a quarter of the face's width, but never less than 4 pixels. A 40-pixel face
		// gets 10-pixel marks, and a 12-pixel face gets 4-pixel ones rather than 3.
		float size = Math.max(4, bounds.width() / 4f);
		if (onlineStatus >= STATUS_ONLINE) {
			// Any status of 100 or more other than away or hidden draws a green dot.
			markPaint.setColor(onlineStatus == STATUS_AWAY ? Color.YELLOW
					: onlineStatus == STATUS_HIDDEN ? Color.GRAY : Color.GREEN);
			// The dot sits in the bottom-right corner. On a 40-pixel face it has radius 5 and its
			// center is 5 pixels in from the right and bottom edges.
			canvas.drawCircle(bounds.right - size / 2, bounds.bottom - size / 2, size / 2, markPaint);
		}
		if (clientType != 0 && clientType != CLIENT_PC) {
			markPaint.setColor(Color.BLUE);
			// The bar is 0.6 of the mark size wide and the full mark size tall; on a 40-pixel face
			// that is 6 by 10 pixels, at the bottom left.
			canvas.drawRect(bounds.left, bounds.bottom - size, bounds.left + size * 0.6f, bounds.bottom, markPaint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		// The intrinsic size is the bitmap's own size; the rows that show faces set their own
		// bounds instead.
		return face.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return face.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		facePaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		facePaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
